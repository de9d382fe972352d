package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Class to read local file metadata asynchronously.
 */
public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo>
implements ListLoadTask {
	
	/**
	 * Track info listener.
	 */
	private TrackInfoListener listener;
	
	/**
	 * Constructor.
	 * 
	 * @param listener Track info listener.
	 */
	public MetadataTask(TrackInfoListener listener) {
		super();
		this.listener = listener;
	}
	
	/**
	 * Background thread to retrieve track metadata.
	 * 
	 * @param parms Track file descriptor.
	 * @return Track metadata.
	 */
	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... parms) {
		// The retriever is created before the null check, so a null descriptor skips both the read
		// and release and falls through to the empty result.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		if (parms[0] != null) {
			try {
				AssetFileDescriptor fileDesc = parms[0];
	    		
	    		// Attempt to read the metadata.
	    		retriever.setDataSource(
	    				fileDesc.getFileDescriptor(), 
	    				fileDesc.getStartOffset(), 
	    				fileDesc.getLength());

	    		return readTags(retriever);
	    	}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch (RuntimeException e) { 
				e.printStackTrace();
			}
			finally {
				// Runs on both the success and failure paths, so the retriever is released even
				// when the builder result is returned.
				release(retriever);
			}
		}
    	
		// Reached on a null descriptor or after any caught exception, so the listener always
		// receives a non-null result from this path.
		return TrackInfo.empty();
	}

	/**
	 * Since API 29 release() may throw IOException; the retriever is done with either way.
	 */
	static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tags of the retriever's data source; UrlLoadTask reads a URL's tags with it too.
	 */
	static TrackInfo readTags(MediaMetadataRetriever retriever) {
	    		// Artist falls back to the album artist tag when the artist tag is absent; any
	    		// other missing tag is passed to the builder as null.
	    		return new TrackMetadataBuilder()
	    			.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
	    			.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? 
	    					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
	    					: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
	    			.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
	    			.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
	    			.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
	    			.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
	    			.build();
	}
	
	/**
	 * Metadata complete listener.
	 * 
	 * @param result Track metadata.
	 */
	@Override
	protected void onPostExecute(TrackInfo result) {
		// A cancelled task never reports, and onCancelled clears the listener, so a late result is
		// dropped.
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(result);
		}
	}
	
	/**
	 * Task cancelled listener.
	 */
	@Override
	protected void onCancelled() {
		// Clear the listener.
		listener = null;
		
		return;
	}
}

package com.talnelor.chalisa.sangrah.hindi.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its file or URL, title, details and type, one entry of each of the
 * four AudioNNNNN_track_* arrays. Travels in intent extras and saved instance state as a Parcelable.
 */
final class AudioItem implements Parcelable {

	/**
	 * Its empty strings and ASSET type match, through isSameAs, only a track that is empty in the
	 * same way.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	private final String uri;
	private final String title;
	private final String details;
	private final TrackType type;

	AudioItem(String uri, String title, String details, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.details = details;
		this.type = type;
	}

	/** An item that matches no track. */
	static AudioItem empty() {
		return EMPTY;
	}

	/** Null-safe isSameAs: two nulls are the same, a null and an item are not. */
	static boolean isSame(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.isSameAs(b);
	}

	/** The asset path or the URL, as given in the track files array. */
	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	/** The track's text from the descriptions array. */
	String getDetails() {
		return details;
	}

	TrackType getType() {
		return type;
	}

	/** The track arrays carry no album, artist, year, composer or genre, so these are empty. */
	String getAlbum() {
		return "";
	}

	String getArtist() {
		return "";
	}

	String getYear() {
		return "";
	}

	String getComposer() {
		return "";
	}

	String getGenre() {
		return "";
	}

	boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/** A file at a URL can be downloaded into the audio cache; assets and live streams cannot. */
	boolean isCacheable() {
		return type == TrackType.URL;
	}

	/** Network tracks show and share their URL; an asset path means nothing outside the app. */
	boolean showsUri() {
		return type != TrackType.ASSET;
	}

	/** Same file, title, details and type. */
	boolean isSameAs(AudioItem other) {
		// Fields are compared rather than identity, so a track read back from a parcel matches the
		// original.
		return other != null && type == other.type && uri.equals(other.uri) && title.equals(other.title)
				&& details.equals(other.details);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(details);
		// The type travels by name, so reordering TrackType keeps parcels readable; renaming a
		// constant makes valueOf throw.
		dest.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Fields are read in the order they were written: uri, title, details, type.
			return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}

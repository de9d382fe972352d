package com.talnelor.chalisa.sangrah.hindi.app;

/**
 * A live stream's status as its SHOUTcast server reports it in /7.html: current listeners, stream
 * status (1 online, 0 offline), peak, maximum and unique listeners, bit-rate and song title.
 */
final class StreamMetadata {
	/**
	 * Callers compare with ==, so another zero-filled instance would not count as empty.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
			int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** The one instance that stands for "no status could be read"; callers compare by identity. */
	static StreamMetadata empty() {
		return EMPTY;
	}

	/**
	 * Parses the comma-separated line of /7.html; the song title is last and may hold commas.
	 * Returns empty() for a line of another form.
	 */
	static StreamMetadata parse(String line) {
		// The limit of 7 keeps commas inside the title, e.g. "5,1,9,100,4,128,A, B" gives the
		// title "A, B".
		String[] parts = line.split(",", 7);
		// Any line with fewer than seven fields gives empty().
		if (parts.length < 7) {
			return EMPTY;
		}
		try {
			// Spaces round each field are trimmed. Any non-number, or a count beyond int range,
			// gives empty().
			return new StreamMetadata(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()),
					Integer.parseInt(parts[4].trim()), Integer.parseInt(parts[5].trim()), parts[6].trim());
		} catch (NumberFormatException e) {
			return EMPTY;
		}
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}
}

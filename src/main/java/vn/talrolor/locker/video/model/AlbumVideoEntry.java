/*
 * Groups videos under an album id and name in one list that can be sorted newest first, read for a
 * cover, and split by pick state.
 */
package vn.talrolor.locker.video.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumVideoEntry implements Serializable {
	public final int id;
	public final String name;
	public final ArrayList<VideoEntry> videoList = new ArrayList<VideoEntry>();

	public AlbumVideoEntry(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public void addVideo(VideoEntry imageEntry) {
		videoList.add(imageEntry);
	}

	/**
	 * Sorts in place, so the cover and both pick lists follow the new order.
	 */
	public void sortVideosByTimeDesc() {
		Collections.sort(videoList, new Comparator<VideoEntry>() {
			@Override
			public int compare(VideoEntry lhs, VideoEntry rhs) {
				// Newest first.
				return Long.compare(rhs.date_modified, lhs.date_modified);
			}
		});
	}

	/**
	 * Gives the first entry, which is the newest only after a sort; an empty album gives null.
	 */
	public VideoEntry getVideoCover() {
		return (videoList == null || videoList.isEmpty()) ? null : videoList.get(0);
	}

	/**
	 * Returns a new list of the same entry objects in album order; getListUnPickVideo returns the
	 * rest.
	 */
	public ArrayList<VideoEntry> getListPickVideo() {
		ArrayList<VideoEntry> list = new ArrayList<VideoEntry>();
		for (VideoEntry image : videoList) {
			if (image.ispicked) {
				list.add(image);
			}
		}
		return list;
	}

	public ArrayList<VideoEntry> getListUnPickVideo() {
		ArrayList<VideoEntry> list = new ArrayList<VideoEntry>();
		for (VideoEntry image : videoList) {
			if (!image.ispicked) {
				list.add(image);
			}
		}
		return list;
	}
}

/*
 * One video of a list: a string id, title, picture and an isnew flag that starts as "0".
 */
package com.evrotix.entity;

/** One video of the video lists; isnew "1" marks a featured one. */
public class VideoListEntity {
	private String id;
	private String title;
	private String picture;
	/**
	 * The "0" default holds only while the field is not overwritten, for example with null.
	 */
	private String isnew = "0";

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}

	public String getIsnew() {
		// Gives "0" when isnew was set to null, so callers can compare the result without a null
		// check.
		return isnew == null ? "0" : isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	@Override
	public String toString() {
		return "VideoListEntity[id=" + id + ", title=" + title + ", picture=" + picture + ", isnew=" + isnew + "]";
	}
}

/*
 * Reply for one page of the photo channel: a list under mapDepots, each photo with an id, title,
 * joined image URLs, two parise counts, a collect count and a creation date string.
 */
package com.evrotix.entity;

import java.util.List;

/** A page of the photo channel. */
public class PhotosEntity extends CommonEntity {
	private List<Photo> mapDepots;

	public List<Photo> getMapDepots() {
		return mapDepots;
	}

	public static class Photo {
		private int id;
		private String title;
		/** picture URLs joined by '|' */
		private String images;
		private int pariseNum;
		private int pariseNumTrue;
		private int collectNum;
		private String createDt;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Returns the joined string as stored; splitting it on '|' is left to the caller.
		 */
		public String getImages() {
			return images;
		}

		public int getPariseNum() {
			return pariseNum;
		}

		public int getPariseNumTrue() {
			return pariseNumTrue;
		}

		public int getCollectNum() {
			return collectNum;
		}

		public String getCreateDt() {
			return createDt;
		}
	}
}

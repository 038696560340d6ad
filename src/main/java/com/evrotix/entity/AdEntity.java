/*
 * Reply that holds a list of guides, each with one image URL, beside the inherited error field.
 */
package com.evrotix.entity;

import java.util.List;

/** The start-up ad pictures. */
public class AdEntity extends CommonEntity {
	private List<Guide> guides;

	public List<Guide> getGuides() {
		return guides;
	}

	public static class Guide {
		private String imageUrl;

		public String getImageUrl() {
			return imageUrl;
		}
	}
}

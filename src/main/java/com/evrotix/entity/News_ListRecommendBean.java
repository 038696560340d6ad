package com.evrotix.entity;

/** One carousel entry (topPic) of the news index. */
public class News_ListRecommendBean {
	private String id;
	private String title;
	private String img;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}
}

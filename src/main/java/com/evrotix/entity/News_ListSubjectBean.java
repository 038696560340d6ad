package com.evrotix.entity;

/** One subject entry (news_Subject) of the news index, with up to three pictures. */
public class News_ListSubjectBean {
	private String id;
	private String title;
	private String pic1;
	private String pic2;
	private String pic3;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPic1() {
		return pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public String getPic3() {
		return pic3;
	}
}

/*
 * Data holder for one entry of a news list, meant to be filled by Gson from JSON whose keys match
 * the field names, except dispType, which lands in disptype. Every value is kept as a String,
 * including the click, praise and collect counters and the creation time. Callers must parse
 * numbers and dates themselves and must handle null for any key the response left out.
 */
package com.evrotix.entity;

import com.google.gson.annotations.SerializedName;

public class News_ListNewsBean {
	
	private String id;
	private String title;
	private String desc;
	/**
	 * Gson reads the JSON key dispType into this field; without the annotation it would look for a
	 * key spelled disptype, and the field would stay null.
	 */
	@SerializedName("dispType") private String disptype;
	private String img;
	private String sorts;
	/**
	 * Creation time is kept as the raw text from the response, and nothing here parses it.
	 */
	private String create_dt;
	private String tag;
	/**
	 * The counters are strings exactly as received, and a missing key leaves them null rather than
	 * zero, so check before calling Integer.parseInt.
	 */
	private String click_num;
	private String parise_num;
	private String collect_num;
	private String issubject;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDisptype() {
		return disptype;
	}
	public void setDisptype(String disptype) {
		this.disptype = disptype;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getSorts() {
		return sorts;
	}
	public void setSorts(String sorts) {
		this.sorts = sorts;
	}
	public String getCreate_dt() {
		return create_dt;
	}
	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getClick_num() {
		return click_num;
	}
	public void setClick_num(String click_num) {
		this.click_num = click_num;
	}
	public String getParise_num() {
		return parise_num;
	}
	public void setParise_num(String parise_num) {
		this.parise_num = parise_num;
	}
	public String getCollect_num() {
		return collect_num;
	}
	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}
	public String getIssubject() {
		return issubject;
	}
	public void setIssubject(String issubject) {
		this.issubject = issubject;
	}

}

/*
 * One news record for Gson parsing; every field is a String, including the counts.
 */
package com.evrotix.ui.fragment.news.yl;

import com.google.gson.annotations.SerializedName;

/**
 * 新闻集合的实体类
 */
public class NewsBean {

	/**
	 * The JSON key dispType maps to this field; likewise descs maps to desc.
	 */
	@SerializedName("dispType")
	public String disptype;
	public String id;
	/**
	 * Keeps "0" when the JSON lacks an issubject key.
	 */
	public String issubject = "0";

	/**
	 * 新闻标题
	 */
	public String title;

	/**
	 * 新闻分类
	 */
	public String sorts;

	/**
	 * 创建时间
	 */
	public String create_dt;

	@SerializedName("descs")
	public String desc;

	/**
	 * 图片路径
	 */
	public String img;

	/**
	 * 标签
	 */
	public String tag;

	/**
	 * 赞
	 */
	public String parise_num;

	/**
	 * 收藏
	 */
	public String collect_num;

	/**
	 * 浏览数
	 */
	public String click_num;
}

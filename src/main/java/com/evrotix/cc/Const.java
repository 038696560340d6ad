/*
 * Holds shared constants: channel titles, collect types, cache keys, score types and an app id.
 * TITLES and TITLES_GONE are not final, and StartActivity replaces them with the saved channel
 * lists. All three channel arrays use the same title strings, so a title can move between them
 * without any change in spelling.
 */
package com.evrotix.cc;

/**
 * 常量
 */
public class Const {

	/** 固定频道：新闻、图展、专题、炫酷地带(H5)；报道台是资讯页 */
	public static final String TITLE_ITEM_NEWS = "新闻";
	public static final String TITLE_ITEM_PHOTOS = "图展";
	public static final String TITLE_ITEM_SUBJECT = "专题";
	public static final String TITLE_ITEM_H5 = "炫酷地带";
	/**
	 * The arrays below reuse these fixed titles by name, so each of these strings is written only
	 * once.
	 */
	public static final String TITLE_ITEM_INFO = "报道台";

	/**
	 * 全部频道。其余是 ui/fragment/news/yl 的分类频道：最美医护 Zmyh、医疗 Yl、医学 Yx、最新动态 Yjing、
	 * 维权 Wsb、药价 Yjia、原创精品 Cpzx、社情民意 Rydt、帮扶活动 Bfhd
	 */
	public static final String[] TITLES_ALL = { TITLE_ITEM_NEWS, TITLE_ITEM_PHOTOS, TITLE_ITEM_SUBJECT,
			TITLE_ITEM_H5, TITLE_ITEM_INFO, "最美医护", "医疗", "医学", "最新动态", "维权", "药价", "原创精品", "社情民意",
			"帮扶活动" };
	/** 显示的频道(频道编辑后改写) */
	public static String[] TITLES = { TITLE_ITEM_NEWS, TITLE_ITEM_PHOTOS, TITLE_ITEM_SUBJECT, TITLE_ITEM_H5,
			TITLE_ITEM_INFO, "最新动态", "社情民意", "原创精品" };
	/** 隐藏的频道 */
	public static String[] TITLES_GONE = { "最美医护", "医疗", "医学", "维权", "药价", "帮扶活动" };

	/** 收藏类型(collect.type)：新闻、图展 */
	public static final int COLLECT_TYPE_NEWS = 1;
	public static final int COLLECT_TYPE_FIGURE = 2;

	/** DiskCache 键 */
	public static final String NIGHT_KEY = "EVROTIX_NIGHT_KEY";
	public static final String FONT_SIZE_KEY = "EVROTIX_FONT_SIZE_KEY";
	public static final String SEARCH_HISTORY_KEY = "EVROTIX_SEARCH_HISTORY_KEY";

	/** 积分类型(User_markScore.do 的 type)：分享、添加日程 */
	public static final String MARK_TYPE_SHARE = "3";
	public static final String MARK_TYPE_ADD_PROGRAMME = "8";

	/** 腾讯开放平台 APP_ID */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}

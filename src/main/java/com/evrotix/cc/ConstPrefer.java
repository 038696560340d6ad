/*
 * Four string constants used as preference keys, so that readers and writers of each flag share
 * one spelling.
 */
package com.evrotix.cc;

/**
 * PreferenceUtil 键：引导图是否已显示(0 未显示，1 已显示)
 */
public class ConstPrefer {
	public static final String Pre_left_menu = "pre_left_menu";
	public static final String Pre_baodat = "pre_baodat";
	public static final String Pre_product = "pre_product";
	public static final String Pre_hot_keyword = "pre_hot_keyword";
}

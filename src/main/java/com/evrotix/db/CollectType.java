/*
 * Holds one collecttype row, whose _id collect rows store in cid.
 */
package com.evrotix.db;

/**
 * 收藏分类实体类。
 */
public class CollectType {

	public int _id;
	public String name;
	
	public CollectType() {}
	public CollectType(String name) {
		this.name = name;
	}
	
}

/*
 * Holds one row of the collect table: cid links the item to a collecttype _id, and descs is read
 * back under the map key desc.
 */
package com.evrotix.db;

/**
 * 收藏信息实体类。
 */
public class Collect {
	public int _id;
	public int infoId;
	public String title;
	public String img;
	public String descs;
	public String createdt;
	public int type;
	public int cid;
	
	public Collect() {}
	
	public Collect(int infoId, String title, String img, String createdt, int type, int cid, String descs) {
		this.infoId = infoId;
		this.title = title;
		this.img = img;
		this.createdt = createdt;
		this.type = type;
		this.cid = cid;
		this.descs = descs;
	}
	
}

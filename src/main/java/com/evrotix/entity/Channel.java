/*
 * Plain holder for a channel's integer id and name; the id can be set but has no getter.
 */
package com.evrotix.entity;

/**
 * 频道
 */
public class Channel {
	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

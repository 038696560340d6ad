/*
 * Carries one integer count of latest news items on top of whatever CommonEntity already holds.
 */
package com.evrotix.entity;

public class LatestNewsEntity extends CommonEntity {
	private int latestNewsCount;

	public int getLatestNewsCount() {
		return latestNewsCount;
	}

	public void setLatestNewsCount(int latestNewsCount) {
		this.latestNewsCount = latestNewsCount;
	}
}

package com.evrotix.entity;

/**
 * The reply head every JSON entity shares: error is "" on success, else the message to show.
 */
public class CommonEntity {
	private String error = "";

	public String getError() {
		return error;
	}
}

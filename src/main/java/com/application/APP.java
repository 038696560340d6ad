package com.application;

import android.app.Application;

/**
 * The application: keeps itself so that code without a Context at hand can use it.
 */
public class APP extends Application {

	private static APP instance;

	public static APP getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

/*
 * Reuses the web page screen but reads the URL, title, share flag and share text from its own
 * extras, with no share image.
 */
package com.evrotix;

import android.content.Intent;

/**
 * 网页：extras url、navTitle（标题）、share（是否可分享）、content（分享内容）
 */
public class WebUrlActivity extends SpecialDetialActivity {

	@Override
	protected void loadPage(Intent intent) {
		show(intent.getStringExtra("url"), intent.getStringExtra("navTitle"), intent.getBooleanExtra("share", false),
				intent.getStringExtra("content"), "");
	}
}

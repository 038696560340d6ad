/*
 * Opens a video page built from HttpUrl.videoUrl and the id extra, passing the title twice and the
 * share image to the parent's show.
 */
package com.evrotix.video;

import android.content.Intent;

import com.evrotix.SpecialDetialActivity;
import com.evrotix.http.HttpUrl;

/**
 * 视频详情：extras id、title、shareImg（分享图片）
 */
public class VideoDetailActivity extends SpecialDetialActivity {

	@Override
	protected void loadPage(Intent intent) {
		String title = intent.getStringExtra("title");
		show(HttpUrl.videoUrl + "?id=" + intent.getStringExtra("id"), title, true, title,
				intent.getStringExtra("shareImg"));
	}
}

// Stand-in for the Umeng social SDK (Weibo sign-in and sharing are not performed): the share
// content is dropped, openShare draws nothing, so its listener hears onShow and then onDismiss at
// once, a post answers "not sent" (-1), a sign-in answers cancelled and a profile request answers
// status -1 with no data.
// Tests only: setTestAccount(uid, screenName, accessToken, profileImageUrl) makes the sign-in
// succeed and the profile request answer 200 with that account (null clears it).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private static Map<String, Object> account;
	private SocializeListeners.UMShareBoardListener boardListener;
	private final SocializeConfig config = new SocializeConfig();

	public static void setTestAccount(String uid, String screenName, String accessToken, String profileImageUrl) {
		account = null;
		if (uid != null) {
			account = new HashMap<String, Object>();
			account.put("uid", uid);
			account.put("screen_name", screenName);
			account.put("access_token", accessToken);
			account.put("profile_image_url", profileImageUrl);
		}
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String text) {
	}

	public void setShareBoardListener(SocializeListeners.UMShareBoardListener listener) {
		boardListener = listener;
	}

	public void openShare(Activity activity, boolean directShare) {
		if (boardListener != null) {
			boardListener.onShow();
			boardListener.onDismiss();
		}
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, -1, null);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		if (account == null) {
			listener.onCancel(platform);
			return;
		}
		Bundle value = new Bundle();
		value.putString("uid", (String) account.get("uid"));
		value.putString("access_token", (String) account.get("access_token"));
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		listener.onComplete(account == null ? -1 : 200, account == null ? null : new HashMap<String, Object>(account));
	}
}

// Stand-in for the Tencent QQ SDK's QQAuth (QQ sign-in is not performed): a login answers
// cancelled, so there is no session.
// Tests only: setTestAccount(accessToken, nickname, figureUrl) makes the next login open a
// session for that account and answer {"ret":0,"access_token":...}; UserInfo then answers its
// nickname and figureurl_qq_2 (null clears it; either way the session is closed).
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {
	// one session for every QQAuth and Tencent, as on a phone with one QQ account
	private static QQToken account, session;

	public static void setTestAccount(String accessToken, String nickname, String figureUrl) {
		account = accessToken == null ? null : new QQToken(accessToken, nickname, figureUrl);
		session = null;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return session != null;
	}

	public QQToken getQQToken() {
		return session;
	}

	public void logout(Context context) {
		session = null;
	}

	/** Does nothing while a session is open. */
	public void login(Activity activity, String scope, IUiListener listener) {
		if (session != null)
			return;
		if (account == null) {
			listener.onCancel();
			return;
		}
		session = account;
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("access_token", session.accessToken));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

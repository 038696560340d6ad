// Stand-in for the Tencent QQ SDK's UserInfo: answers the profile of the session's account
// (see QQAuth), or an error when there is no session.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token == null) {
			listener.onError(new UiError());
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", token.nickname)
					.put("figureurl_qq_2", token.figureUrl));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

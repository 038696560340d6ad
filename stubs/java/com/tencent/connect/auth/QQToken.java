// Stand-in for the Tencent QQ SDK: the token of a QQ session, with the account it belongs to.
package com.tencent.connect.auth;

public class QQToken {
	public final String accessToken, nickname, figureUrl;

	QQToken(String accessToken, String nickname, String figureUrl) {
		this.accessToken = accessToken;
		this.nickname = nickname;
		this.figureUrl = figureUrl;
	}
}

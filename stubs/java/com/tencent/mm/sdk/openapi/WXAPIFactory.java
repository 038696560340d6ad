// Stand-in for the WeChat SDK: an API that answers false (not registered, not sent), since
// WeChat is not on this device and no WeChat sign-in is performed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(SendAuth.Req req) {
				return false;
			}
		};
	}
}

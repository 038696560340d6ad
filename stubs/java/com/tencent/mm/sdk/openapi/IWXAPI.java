// Stand-in for the WeChat SDK's API (WeChat is not on this device): nothing is registered or sent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendAuth.Req req);
}

// Stand-in for the Umeng social SDK: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, WEIXIN, WEIXIN_CIRCLE
}

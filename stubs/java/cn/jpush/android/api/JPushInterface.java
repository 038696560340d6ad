// Stand-in for the JPush SDK (no push service here): init does nothing, no registration id,
// alias and tag calls answer their callback with 0 (done). The constants are the intent
// actions and extras that the push receivers read.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null)
			callback.gotResult(0, alias, null);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		if (callback != null)
			callback.gotResult(0, null, tags);
	}
}

package com.evrotix.ui.fragment.news;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * LocalActivityManager (炫酷地带) starts its activity through ActivityThread.performLaunchActivity, which on SDK 35
 * asks whether the intent is an SDK-sandbox activity using the thread's system context and IPackageManager; Robolectric
 * sets up neither (NullPointerException, then "not supporting getSdkSandboxPackageName"). An app's own activity never is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}

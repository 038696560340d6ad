// Stand-in for the Umeng update SDK (its server is not rebuilt): every check answers the
// listener "no update" (status 1), so there is never an update dialog to show.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setDefault() {
		listener = null;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		if (listener != null)
			listener.onUpdateReturned(1, null);
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}

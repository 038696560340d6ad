package com.evrotix.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evrotix.R;
import com.evrotix.ui.dialog.UILoadDialog;
import com.evrotix.util.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

public class UIUtils {
	private static UILoadDialog loadDialog;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Shows the one loading box with msg, replacing one still shown. */
	public static void showLoading(Context context, String msg) {
		dismissLoading();
		if (context == null || context instanceof Activity && ((Activity) context).isFinishing())
			return;
		loadDialog = new UILoadDialog(context);
		loadDialog.setMsgStr(msg);
		loadDialog.show();
	}

	public static void dismissLoading() {
		if (loadDialog != null && loadDialog.isShowing()) {
			try {
				loadDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window is already gone
			}
		}
		loadDialog = null;
	}

	public static void setDayOrNightView(View view, Context context) {
		setDayOrNightView(view, context, R.color.night_bg_color);
	}

	/** White by day, nightColorRes by night. */
	public static void setDayOrNightView(View view, Context context, int nightColorRes) {
		view.setBackgroundColor(context.getResources().getColor(Util.isDay() ? R.color.white : nightColorRes));
	}

	/** The platforms of the share board: WeChat, WeChat moments and Sina Weibo. */
	public static void initSharePlatforms(Context context, UMSocialService controller) {
		controller.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
	}

	/**
	 * The text to share: content (or weChatContent, or title, when it is empty) followed by
	 * targetUrl unless it holds it already.
	 */
	public static void setShareContent(Context context, UMSocialService controller, String title, String content,
			String weChatContent, String imageUrl, String targetUrl) {
		String text = !isEmpty(content) ? content : !isEmpty(weChatContent) ? weChatContent : title == null ? "" : title;
		if (!isEmpty(targetUrl) && !text.contains(targetUrl))
			text += targetUrl;
		controller.setShareContent(text);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Remembers now as the last refresh, read back by NewsIndicatorFragment. */
	public static void saveLastTime(Context context) {
		PreferenceUtil.getPreUtils(context).put("last_exit_time",
				StringUtils.formatDate(System.currentTimeMillis() / 1000, "yyyyMMddHHmmss"));
	}
}

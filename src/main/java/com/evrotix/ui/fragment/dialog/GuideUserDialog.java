/*
 * Shows a full-width, frameless guide image as a dialog that closes when the image is tapped. The
 * static show method removes any guide dialog already registered under the same tag, builds a new
 * one with the caller's arguments and keeps it in a static field, which dismissDialog later uses.
 * The image is chosen in onCreateView from the arguments: a string under the key is matched
 * against the title constants first, and only when none matches is an integer under the same key
 * read as an index.
 */
package com.evrotix.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrotix.R;
import com.evrotix.cc.Const;
import com.evrotix.utils.UIUtils;

// 界面提示
public class GuideUserDialog extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Holds the most recently shown instance so dismissDialog can close it without a reference;
	 * each call to show overwrites it.
	 */
	private static GuideUserDialog mDialog;
	/**
	 * Argument key that switchImage reads both as a string and, as a fallback, as an int.
	 */
	public static String GUIDE_USER_IMAGE = "guide_user_image";
	private static final String NAME = "guide_user_dialog";
	private ImageView imgGuide;

	public static GuideUserDialog show(FragmentManager fm, Bundle args) {
		// Pending transactions are run first so that a dialog added by an earlier, still queued
		// show is found by the tag lookup below.
		fm.executePendingTransactions();
		FragmentTransaction ft = null;
		GuideUserDialog df = (GuideUserDialog) fm.findFragmentByTag(NAME);
		if (df != null) {
			ft = fm.beginTransaction();
		}
		if (ft != null) {
			ft.remove(df).commit();
		}

		mDialog = newInstance();
		mDialog.setArguments(args);
		mDialog.show(fm, NAME);
		mDialog.setCancelable(true);
		return mDialog;
	}

	private static GuideUserDialog newInstance() {
		GuideUserDialog f = new GuideUserDialog();
		// Frameless style with the fullscreen theme; onStart then widens the window to the screen
		// width.
		f.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog_fullscreen);
		return f;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			// Only the width is changed; the height keeps what the theme and layout give it.
			WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
			params.width = UIUtils.getScreenWidth(getActivity());
			getDialog().getWindow().setAttributes(params);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialogfragment_guide_user,
				container, false);
		imgGuide = (ImageView) view.findViewById(R.id.img_guide);
		// switchImage writes into imgGuide, so it must run after the lookup above.
		switchImage();
		imgGuide.setOnClickListener(this);
		return view;
	}

	@SuppressLint("NewApi")
	private void switchImage() {
		// Bundle.getString with a default returns that default when the key is missing or holds a
		// non-string value, so equals never sees null and int-based callers reach the else branch.
		String valueString = getArguments().getString(GUIDE_USER_IMAGE, "");
		System.err.println("valueString-->" + valueString);
		if (valueString.equals(Const.TITLE_ITEM_NEWS)) {
			imgGuide.setImageResource(R.drawable.guide_news);
		} else if (valueString.equals(Const.TITLE_ITEM_PHOTOS)) {
			imgGuide.setImageResource(R.drawable.guide_photos);
		} else if (valueString.equals(Const.TITLE_ITEM_SUBJECT)) {
			imgGuide.setImageResource(R.drawable.guide_subject);
		} else if (valueString.equals(Const.TITLE_ITEM_INFO)) {
			imgGuide.setImageResource(R.drawable.guide_baodat);
		} else if (valueString.equals(Const.TITLE_ITEM_H5)) {
			imgGuide.setImageResource(R.drawable.guide_h5);
		} else if (valueString.equals(Const.TITLE_ITEM_INFO)) {
			imgGuide.setImageResource(R.drawable.guide_baodat);
		} else {
			// Index mapping: each value from 0 to 7 picks one drawable; any other value leaves the
			// ImageView with whatever the layout set.
			int value = getArguments().getInt(GUIDE_USER_IMAGE, 0);

			if (value == 0) {
				imgGuide.setImageResource(R.drawable.guide_baodat);
			} else if (value == 1) {
				imgGuide.setImageResource(R.drawable.guide_photos);
			} else if (value == 2) {
				imgGuide.setImageResource(R.drawable.guide_subject);
			} else if (value == 3) {
				imgGuide.setImageResource(R.drawable.guide_h5);
			} else if (value == 4) {
				imgGuide.setImageResource(R.drawable.guide_product);
			} else if (value == 5) {
				imgGuide.setImageResource(R.drawable.guide_hot_keyword);
			} else if (value == 6) {
				imgGuide.setImageResource(R.drawable.guide_left_menu);
			} else if (value == 7) {
				imgGuide.setImageResource(R.drawable.guide_news);
			}
		}

	}

	/**
	 * Static, so it closes only the last dialog created through show; before any show the field is
	 * null and the call does nothing.
	 */
	public static void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the guide image closes the dialog, in addition to the normal cancel since show
		// makes it cancelable.
		if (v.getId() == R.id.img_guide) {
			dismiss();
		}
	}

}

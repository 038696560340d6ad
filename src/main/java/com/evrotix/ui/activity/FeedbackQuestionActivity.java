/*
 * Lets the user send feedback text with optional contact details, and pick a photo to preview.
 * onCreate binds the views, applies day or night colors, and sets the title bar to show a send
 * label in place of the right image. Sending checks the text length, then makes an asynchronous
 * request built by HttpUrl.createFeedbackUrl from the content, contact and user id, with a loading
 * dialog shown around it. A photo picked in ChoosePhotosActivity comes back through
 * onActivityResult and is displayed in place of the upload label.
 */
package com.evrotix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.cc.Global;
import com.evrotix.entity.CommonEntity;
import com.evrotix.http.HttpUrl;
import com.evrotix.ui.dialog.UILoadDialog;
import com.evrotix.util.Util;
import com.evrotix.utils.ImageLoaderUtils;
import com.evrotix.utils.OkHttpClientManager;
import com.evrotix.utils.UIUtils;
import com.squareup.okhttp.Request;

public class FeedbackQuestionActivity extends Activity implements View.OnClickListener{
	private EditText editContent,editContact;
	private ImageView imgLeft, imgRight, imgUploadPhotos;
	private TextView txtRight, txtTitlteName, uploadPhotos;
	
	private LinearLayout ll;
	
	/**
	 * Local path returned by the photo picker; it stays empty until a photo is chosen.
	 */
	private String url = ""; 
	private static final int REQUSET_PHOTOS = 10;
	private UILoadDialog loadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_question);
		initView();
		bg_dayornight();
		initData();
	}
	
	private void initView(){
		ll = (LinearLayout) findViewById(R.id.ll);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		txtTitlteName = (TextView) findViewById(R.id.txt_title_name);
		imgRight = (ImageView) findViewById(R.id.img_right);
		txtRight = (TextView) findViewById(R.id.txt_right);
		editContent = (EditText) findViewById(R.id.edit_content);
		editContact = (EditText) findViewById(R.id.edit_contact);
		// This container acts as the back control: clicking it finishes the activity.
		findViewById(R.id.linear_livevedio).setOnClickListener(this);
		uploadPhotos = (TextView) findViewById(R.id.upload_photos);
		imgUploadPhotos = (ImageView) findViewById(R.id.img_upload_photos);
		txtRight.setOnClickListener(this);
		uploadPhotos.setOnClickListener(this);
		imgUploadPhotos.setOnClickListener(this);
	}
	
	private void initData(){
		imgLeft.setImageResource(R.drawable.icon_back);
		txtTitlteName.setText("意见反馈");
		imgRight.setVisibility(View.GONE);
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setText("发送");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_livevedio:
			finish();
			break;
		case R.id.upload_photos:
		case R.id.img_upload_photos:
			startActivityForResult(new Intent(this, ChoosePhotosActivity.class), REQUSET_PHOTOS);
			break;
		case R.id.txt_right:
			toCommitContent();
			break;
		default:
			break;
		}
	}
	
	private void toCommitContent() {
		String content = editContent.getText().toString();
		// Rejects empty text and single characters, so "ab" passes; whitespace counts toward the
		// length.
		if (TextUtils.isEmpty(content)||content.length()<2) {
			UIUtils.showToast(this, "反馈内容不能少于2个字");
			return;
		}
		// The keyboard is hidden before the request starts, so the loading dialog is not covered.
		UIUtils.hideSoftInput(this);
		OkHttpClientManager.getAsyn(HttpUrl.createFeedbackUrl(content, editContact.getText().toString(), Global.getInstance().getUserid()), new OkHttpClientManager.ResultCallback<CommonEntity>() {

			@Override
			public void onBefore() {
				super.onBefore();
				showDialog();
			}
			
			@Override
			public void onAfter() {
				super.onAfter();
				// loadDialog is created lazily in showDialog, so this relies on onBefore having
				// run first.
				loadDialog.dismiss();
			}
			
			// A failed request leaves the typed text in place and shows no toast.
			@Override
			public void onError(Request request, Exception exception) {
			}

			@Override
			public void onResponse(CommonEntity response) {
				// An empty error string counts as success and clears both fields; any other value
				// is shown to the user as is.
				if (response.getError().equals("")) {
					editContent.setText("");
					editContact.setText("");
					UIUtils.showToast(FeedbackQuestionActivity.this, "反馈成功.");
				} else {
					UIUtils.showToast(FeedbackQuestionActivity.this, response.getError());
				}
			}
		});
	}
	
	private void showDialog() {
		// Built once and reused for later sends.
		if (loadDialog == null) {
			loadDialog = new UILoadDialog(this, R.style.dialog);
		}
		loadDialog.setCanCancle(true);
		loadDialog.setMsgStr("上传中...");
		loadDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUSET_PHOTOS) {
			// Null data, such as when the picker closes without a result, leaves the current
			// preview unchanged.
			if (data != null) {
				url = data.getStringExtra("url_path");
				uploadPhotos.setVisibility(View.GONE);
				imgUploadPhotos.setVisibility(View.VISIBLE);
				// Builds a file URI from the local path, with image_default as the placeholder
				// while loading.
				ImageLoaderUtils.displayImage("file:///"+url, imgUploadPhotos, R.drawable.image_default);
			}
		}
	}
	
    /**
     * Util.isDay selects the day title drawable and a white background; otherwise the night
     * drawable and an opaque dark gray 0xFF444444.
     */
    private void bg_dayornight(){
	RelativeLayout rl_title = (RelativeLayout) ll.findViewById(R.id.title);
	if (Util.isDay()) {
	    rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
	    ll.setBackgroundColor(Color.WHITE);
	} else {
	    rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
	    ll.setBackgroundColor(0xFF444444);
	}
    }
	
}

/*
 * Offers three buttons and, for either source button, sends one message to the handler passed in;
 * every button then closes the dialog.
 */
package com.evrotix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evrotix.R;

/**
 * 选择头像来源：拍照（type "1"）或相册（type "2"），以 what=1 的消息发给 handler
 */
public class SelectPhotoTypeDialog extends Dialog implements View.OnClickListener {
	/**
	 * Receives the choice; the receiver reads the type string from the message's data bundle.
	 */
	private Handler messageHanlder;

	public SelectPhotoTypeDialog(Context context, Handler messageHanlder) {
		super(context, R.style.dialog);
		this.messageHanlder = messageHanlder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_photo_type);
		findViewById(R.id.take_photo_btn).setOnClickListener(this);
		findViewById(R.id.pick_photo_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than cancel counts as a choice, and any view other than take
		// photo maps to 2.
		if (v.getId() != R.id.cancel_btn) {
			Bundle bundle = new Bundle();
			bundle.putString("type", v.getId() == R.id.take_photo_btn ? "1" : "2");
			Message msg = messageHanlder.obtainMessage(1);
			msg.setData(bundle);
			// The message is sent before dismiss, so the choice is queued even though the dialog
			// closes at once.
			messageHanlder.sendMessage(msg);
		}
		dismiss();
	}
}

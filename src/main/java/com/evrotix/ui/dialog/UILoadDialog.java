/*
 * Shows a loading dialog whose message and cancelability come from setMsgStr and setCanCancle.
 * onCreate reads both once, so they must be set before the dialog is first created; cancelling
 * stays off unless it is enabled.
 */
package com.evrotix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.evrotix.R;

public class UILoadDialog extends Dialog {
	private TextView txtMsg;
	private boolean canCancle=false;
	private String msgStr;
	public UILoadDialog(Context context) {
		super(context, R.style.fullscreen_dialog);
	}
	public UILoadDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ui_load);
		
		txtMsg=(TextView) findViewById(R.id.txt_msg);
		txtMsg.setText(msgStr);
		
		this.setCancelable(canCancle);
	}
	public void setCanCancle(boolean canCancle) {
		this.canCancle = canCancle;
	}
	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}
}

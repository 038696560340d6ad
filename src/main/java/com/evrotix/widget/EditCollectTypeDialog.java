/*
 * Dialog for renaming a favorites category. It is pre-filled from the static editName and reads
 * the stored categories once on creation. On confirm, it sends a trimmed, non-empty name that is
 * not already stored to the caller's Handler as a Message with what 1 and the name under "name",
 * then closes.
 */
package com.evrotix.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotix.R;
import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.evrotix.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditCollectTypeDialog extends Dialog {
	private EditCollectTypeDialog mySelf = this;
	String text;
	private EditText typeNametxt;
	/**
	 * This field is static, so all instances share it; set it before showing the dialog, because
	 * onCreate copies it into the text field.
	 */
	public static String editName = "";
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Global g = Global.getInstance();
	DBManager db = g.getDBManager();
	private Handler messageHanlder;
	/**
	 * The toasts cast this to Activity, so an Activity context is required.
	 */
	Context context;

	public EditCollectTypeDialog(Context context, Handler messageHanlder) {
		super(context, R.style.dialog);
		this.context = context;
		this.messageHanlder = messageHanlder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Util.isDay())
			setContentView(R.layout.edit_collect_type_dialog);
		else
			setContentView(R.layout.edit_collect_type_dialog_night);

		this.setCanceledOnTouchOutside(false);
		// Read once when the dialog is created; the duplicate check sees only this snapshot.
		list = db.queryCollectType();

		typeNametxt = (EditText) this.findViewById(R.id.type_name_txt);
		typeNametxt.setText(editName);

		Button edit_btn = (Button) this.findViewById(R.id.edit_btn);
		edit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!typeNametxt.getText().toString().trim().equals("")) {
					String name = typeNametxt.getText().toString().trim();
					boolean flag = false;
					if (list.size() > 0)
						for (Map<String, Object> map : list) {
							// The match is exact, so leaving the pre-filled name unchanged is
							// reported as existing whenever that name is stored.
							if (map.get("name").equals(name)) {
								flag = true;
								break;
							}
						}
					if (flag) {
						Toast toast = Toast.makeText((Activity) context,
								"此分类名称已存在", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						// No reserved name is refused here; any unique, non-empty name is
						// forwarded, and the dialog closes even without a Handler.
						if (messageHanlder != null) {
							Bundle bundle = new Bundle();
							bundle.putString("name", name);
							Message msg = new Message();
							msg.what = 1;
							msg.setData(bundle);
							messageHanlder.sendMessage(msg);
						}
						mySelf.dismiss();
						mySelf.dismiss();
					}
				} else {
					Toast toast = Toast.makeText((Activity) context,
							"请输入收藏分类名称", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		Button cancle_btn = (Button) this.findViewById(R.id.cancle_btn);
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mySelf.dismiss();
			}
		});

	}

}

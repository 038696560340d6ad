/*
 * Dialog that reads favourite categories from the database and shows one radio button per
 * category, plus a blank button that means "new category". The check listener and the text-field
 * focus listener keep cid in step with the user's choice. Confirm may insert a new category, then
 * sends a message with what=1 and the chosen id under "ctid". Cancel sends what=2 with the current
 * cid. LoadTask can reload the category rows off the UI thread.
 */
package com.evrotix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evrotix.R;
import com.evrotix.cc.Global;
import com.evrotix.db.CollectType;
import com.evrotix.db.DBManager;
import com.evrotix.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectCollectTypeDialog extends Dialog {

	/**
	 * Gives the anonymous listeners below a direct reference to the dialog.
	 */
	private SelectCollectTypeDialog mySelf = this;
	private View selectCollectPanel;
	private EditText typeNameTxt;
	/**
	 * Each row holds "id" and "name". The check listener searches it by name.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Global g = Global.getInstance();
	DBManager db = g.getDBManager();
	/**
	 * 0 means nothing is chosen yet, -1 means the blank new-category button, and any other value
	 * is an existing category id.
	 */
	public int cid = 0;

	View moreView;
	Context context;

	/**
	 * May be null; then confirm and cancel only dismiss the dialog.
	 */
	private Handler messageHanlder;

	String text;
	RadioGroup radioGroup;

	public SelectCollectTypeDialog(Context ctx, Handler hanlder) {
		super(ctx, R.style.dialog);
		context = ctx;
		messageHanlder = hanlder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 对话框创建时从数据库读取收藏分类

		if (Util.isDay())
			setContentView(R.layout.select_collect_type_dialog);
		else
			setContentView(R.layout.select_collect_type_dialog_night);
		setCanceledOnTouchOutside(false);

		// Replaces the empty initial list with the query result before the buttons are built from
		// it.
		list = db.queryCollectType();
		selectCollectPanel = findViewById(R.id.select_collect_panel);
		selectCollectPanel.setVisibility(View.GONE);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		typeNameTxt = (EditText) findViewById(R.id.type_name_txt);

		int textColor = 0;
		if (Util.isDay())
			textColor = mySelf.getContext().getResources().getColor(R.color.black);
		else
			textColor = mySelf.getContext().getResources()
					.getColor(R.color.night_list_title_color);

		RadioButton rb = null;

		// Buttons are added in row order, and each shows its row's "name" value.
		for (Map<String, Object> map : list) {
			rb = new RadioButton(mySelf.getContext());
			rb.setText(map.get("name").toString());
			rb.setTextColor(textColor);
			rb.setTextSize(16);
			radioGroup.addView(rb);

		}
		// 最后一个空白按钮对应新分类
		rb = new RadioButton(mySelf.getContext());
		rb.setText("");
		rb.setTextColor(textColor);
		rb.setTextSize(16);
		radioGroup.addView(rb);
		selectCollectPanel.setVisibility(View.VISIBLE);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int radioBtnId) {

				// Reads the checked id from the group instead of trusting the callback argument.
				radioBtnId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) mySelf.findViewById(radioBtnId);
				String catename = rb.getText().toString();

				// Matches on displayed text, so if two rows share a name the first row wins.
				// Example: with rows {3,"Books"} and {7,"News"}, checking "News" sets cid to 7.
				for (Map<String, Object> map : list) {
					if (map.get("name").toString().equals(catename)) {
						cid = Integer.parseInt(map.get("id").toString());
						// Clearing focus triggers the focus listener, which hides the keyboard.
						typeNameTxt.clearFocus();
						return;
					}
				}

				// No row matched, so the blank button was checked. Focusing the name field then
				// shows the keyboard.
				cid = -1;
				if (cid == -1) {
					if (typeNameTxt.requestFocus()) {
						mySelf.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			}

		});

		Button confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newtype = typeNameTxt.getText().toString();
				Log.d(".............", ".................cid = " + cid);
				Log.d(".............", ".................name = " + newtype);

				// A cid of 0 means no button has been checked since the dialog opened.
				if (cid == 0) {
					Toast.makeText(mySelf.getContext(), "至少选择一个分类,也可添加到新分类", Toast.LENGTH_LONG)
							.show();
				} else {

					if (cid == -1) {
						if (newtype.equals("")) {
							Toast.makeText(mySelf.getContext(), "请输入要收藏的新分类名称",
									Toast.LENGTH_LONG).show();
							return;
						}
					}
					// addCollectType's return value replaces -1, so the handler receives the id of
					// the new row.
					if (cid == -1 && !newtype.equals("")) {
						// 按钮是新分类的，则将用户输入的内容作为新分类名称添加
						CollectType ct = new CollectType();
						ct.name = newtype;
						cid = db.addCollectType(ct);
					}

					if (messageHanlder != null) {
						Bundle bd = new Bundle();
						bd.putInt("ctid", cid);
						Message msg = new Message();
						msg.what = 1;
						msg.setData(bd);
						messageHanlder.sendMessage(msg);
					}
					mySelf.dismiss();
				}
			}
		});

		// Typing in the field implies a new category, so gaining focus checks the blank button.
		// Losing focus hides the keyboard.
		typeNameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				Log.d(this.toString(), "hasFocus:" + hasFocus);

				if (hasFocus == true) {
					// The blank button is always the last child because it is added after the
					// loop.
					RadioButton rb = (RadioButton) radioGroup.getChildAt(radioGroup.getChildCount() - 1);
					radioGroup.check(rb.getId());
				} else
					mySelf.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}

		});

		// The cid sent here may be 0, -1 or a real id, depending on what was checked before
		// cancel.
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (messageHanlder != null) {
					Bundle bd = new Bundle();
					bd.putInt("ctid", cid);
					Message msg = new Message();
					msg.what = 2;
					msg.setData(bd);
					messageHanlder.sendMessage(msg);
				}
				mySelf.dismiss();
			}
		});

	}

	/**
	 * Returns "0" when no categories exist and "1" otherwise, keeping the rows in retList for
	 * onPostExecute.
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String> {
		List retList = null;

		@Override
		protected String doInBackground(Integer... params) {
			List<Map<String, Object>> listCollect = db.queryCollectType();
			if (listCollect.size() <= 0)
				return "0";
			else {
				retList = listCollect;
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("0")) {
				Toast toast = Toast.makeText(
						context.getApplicationContext(), "暂无收藏分类",
						Toast.LENGTH_SHORT);
				toast.show();

			} else {
				// Runs on the UI thread, so the check listener sees the refreshed rows. The radio
				// buttons built in onCreate are not rebuilt here.
				list.clear();
				list.addAll(retList);

				super.onPostExecute(result);
			}
		}

	}

}

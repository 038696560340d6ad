/*
 * Lets the user change their password. The save click validates the new password and its
 * confirmation, then starts a LoadTask that posts the old and new passwords with the global
 * encryption value. On success the new password is stored in the "evrotix_login" preferences and
 * the screen closes. On failure the server message is shown and passed to the main board
 * activity's checkUser when one is registered.
 */
package com.evrotix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotix.cc.Global;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 修改密码界面
 */
public class UpdatePwdActivity extends Activity {

	private UpdatePwdActivity mySelf = this;
	private EditText oldpwdtxt;
	private EditText newpwdtxt;
	private EditText newpwd2txt;
	private TextView save_btn;
	private ProgressBar loadingPb;
	/**
	 * Filled by the save click handler and read later by LoadTask on its background thread; tips
	 * carries the server's error message from doInBackground to onPostExecute.
	 */
	private String oldpwd = "";
	private String newpwd = "";
	private String newpwd2 = "";
	private String tips = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Util.isDay()) {
			setContentView(R.layout.update_pwd_main);
		} else {
			setContentView(R.layout.update_pwd_main_night);
		}

		LinearLayout backBtn = (LinearLayout) findViewById(R.id.back_layout);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySelf.finish();
			}
		});

		oldpwdtxt = (EditText) findViewById(R.id.old_pwd_txt);
		newpwdtxt = (EditText) findViewById(R.id.new_pwd_txt);
		newpwd2txt = (EditText) findViewById(R.id.new_pwd2_txt);
		save_btn = (Button) findViewById(R.id.save_btn);
		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
		loadingPb.setVisibility(View.GONE);

		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three inputs are trimmed, so a value of only spaces counts as empty.
				oldpwd = oldpwdtxt.getText().toString().trim();
				newpwd = newpwdtxt.getText().toString().trim();
				newpwd2 = newpwd2txt.getText().toString().trim();

				// Checks run in order and stop at the first failure: new password missing,
				// confirmation missing, then mismatch. The old password is sent as typed.
				if (newpwd.equals("")) {
					Toast toast = Toast.makeText(mySelf, "填写新密码",
							Toast.LENGTH_SHORT);
					toast.show();
				} else if (newpwd2.equals("")) {
					Toast toast = Toast.makeText(mySelf, "填写确认密码",
							Toast.LENGTH_SHORT);
					toast.show();
				} else if (!newpwd2.equals(newpwd)) {
					Toast toast = Toast.makeText(mySelf, "新密码和确认密码必须一致",
							Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// The spinner is hidden again in onPostExecute on both outcomes.
					loadingPb.setVisibility(View.VISIBLE);
					LoadTask loadTask = new LoadTask();
					loadTask.execute(0);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	class LoadTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String status;

			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("oldpassword", oldpwd);
			map.put("newpassword", newpwd);
			// The encryption value comes from the Global singleton, so it has to be set before
			// this screen saves.
			map.put("encryption", Global.getInstance().getEncryption());

			Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil
					.syncRequest("https://app.example/NewEvroTix/User_updateUserPassword.do",
							map, parser);

			// The stored password is updated only after the server reports "1", so a failed change
			// leaves the saved credentials as they were.
			if (serviceMap.get("result").equals("1")) {
				status = "1";
				SharedPreferences spf = getSharedPreferences("evrotix_login",
						MODE_APPEND);
				SharedPreferences.Editor edit = spf.edit();
				edit.putString("password", newpwd);
				edit.commit();
			} else {
				status = "0";
				// On failure the reply must contain "msg"; it becomes the toast text and the
				// argument to checkUser.
				tips = serviceMap.get("msg").toString();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			loadingPb.setVisibility(View.GONE);
			if (result.equals("0")) {
				Toast toast = Toast.makeText(mySelf, tips, Toast.LENGTH_SHORT);
				toast.show();
				// checkUser is only called when a main board activity has been registered with
				// Global.
				if (Global.getInstance().getMainBoardActivity() != null)
					Global.getInstance().getMainBoardActivity().checkUser(mySelf, tips);
			} else {
				Toast toast = Toast.makeText(mySelf, "修改成功", Toast.LENGTH_SHORT);
				toast.show();
				// The screen closes only on success; after a failure the fields keep their input
				// so the user can retry.
				mySelf.finish();
				super.onPostExecute(result);
			}
		}

	}
}

/*
 * Checks the registration form on the UI thread, then posts the login name, password and nickname
 * to the register service on a background task. On success it hands the login name to
 * LoginActivity through a static field and closes. On failure it toasts the server's message. A
 * visible progress bar blocks a second submission while a request runs.
 */
package com.evrotix;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户注册：成功后把登录名交给登录界面
 */
public class RegisterActivity extends Activity {
	private RegisterActivity mySelf = this;
	private EditText loginNameTxt, userNameTxt, pwdTxt, pwd2Txt;
	private ProgressBar loadingPb;
	/**
	 * Filled by the click handler before the task starts and read by doInBackground.
	 */
	private String loginname = "", username = "", password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViewById(R.id.title).setBackgroundResource(Util.isDay() ? R.drawable.title_bg : R.drawable.title_bg_night);
		loginNameTxt = (EditText) findViewById(R.id.login_name);
		userNameTxt = (EditText) findViewById(R.id.user_name);
		pwdTxt = (EditText) findViewById(R.id.pwd);
		pwd2Txt = (EditText) findViewById(R.id.pwd2);
		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySelf.finish();
			}
		});
		findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginname = loginNameTxt.getText().toString().trim();
				username = userNameTxt.getText().toString().trim();
				password = pwdTxt.getText().toString().trim();
				String tips = null;
				// Checks run in this order and only the first failing one is shown; for example,
				// an empty nickname with mismatched passwords reports the nickname.
				if (loginname.equals("")) {
					tips = "请输入登录名";
				} else if (username.equals("")) {
					tips = "请输入昵称";
				} else if (password.equals("")) {
					tips = "请输入密码";
				} else if (!password.equals(pwd2Txt.getText().toString().trim())) {
					tips = "两次输入的密码不一致";
				}
				if (tips != null) {
					Toast.makeText(mySelf, tips, Toast.LENGTH_SHORT).show();
				} else if (loadingPb.getVisibility() != View.VISIBLE) {
					loadingPb.setVisibility(View.VISIBLE);
					new LoadTask().execute(0);
				}
			}
		});
	}

	class LoadTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Holds the server message on failure; it is set in doInBackground and read in
		 * onPostExecute, which runs afterwards.
		 */
		String tips = "";

		@Override
		protected String doInBackground(Integer... params) {
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("loginname", loginname);
			map.put("password", password);
			map.put("username", username);
			Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil
					.syncRequest("https://api.service.example/NewEvroTix/User_register.do", map, parser);
			// Returns a flag string rather than the message, so that onPostExecute can choose
			// between closing and showing tips.
			if (serviceMap.get("result").equals("1"))
				return "1";
			tips = serviceMap.get("msg").toString();
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			loadingPb.setVisibility(View.GONE);
			if (result.equals("1")) {
				Toast.makeText(mySelf, "注册成功", Toast.LENGTH_SHORT).show();
				LoginActivity.register_user_name = loginname;
				mySelf.finish();
			} else {
				Toast.makeText(mySelf, tips, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

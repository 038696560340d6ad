/*
 * Sends the trimmed login name to the password-reset service on a background task and shows the
 * reply in the tips view. On success that is the msg inside details, or a default text when it has
 * none. The progress bar's visibility doubles as the busy flag: it is shown before the task starts
 * and hidden when the result arrives.
 */
package com.evrotix;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 忘记密码：按登录名或邮箱重置密码，显示服务器返回的提示
 */
public class ForgetPwdActivity extends Activity {
	private ForgetPwdActivity mySelf = this;
	private EditText loginNameTxt;
	private TextView tipsTxt;
	private ProgressBar loadingPb;
	/**
	 * Written on the UI thread by the submit click before the task starts, then read by
	 * doInBackground.
	 */
	private String loginname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		findViewById(R.id.title).setBackgroundResource(Util.isDay() ? R.drawable.title_bg : R.drawable.title_bg_night);
		loginNameTxt = (EditText) findViewById(R.id.login_name);
		tipsTxt = (TextView) findViewById(R.id.tips_txt);
		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySelf.finish();
			}
		});
		findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginname = loginNameTxt.getText().toString().trim();
				if (loginname.equals("")) {
					Toast.makeText(mySelf, "请输入登录名或邮箱", Toast.LENGTH_SHORT).show();
				} else if (loadingPb.getVisibility() != View.VISIBLE) {
					loadingPb.setVisibility(View.VISIBLE);
					new LoadTask().execute(0);
				}
			}
		});
	}

	class LoadTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "details");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("loginname", loginname);
			Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil
					.syncRequest("http://api.service.example/NewEvroTix/User_forgetPassword.do", map, parser);
			// A result of "1" reads msg from the nested details map; any other result reads msg
			// from the top level of the reply.
			if (serviceMap.get("result").equals("1")) {
				Object msg = ((Map<String, Object>) serviceMap.get("details")).get("msg");
				return msg == null ? "密码已重置" : msg.toString();
			}
			return serviceMap.get("msg").toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// Hiding the bar lets the next submit tap start a new request.
			loadingPb.setVisibility(View.GONE);
			tipsTxt.setText(result);
		}
	}
}

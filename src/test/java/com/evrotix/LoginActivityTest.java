/*
 * Exercises login against the test server. One test covers the input checks, a failed login, the
 * links to password reset and registration, a registered name filled back into the login form, a
 * successful login, and the login LoadingActivity makes from saved preferences after logOut. The
 * other test signs in through the QQ and Weibo SDK classes given test accounts. It checks the
 * login type and token saved in the evrotix_login preferences, and that a profile save leaves that
 * token as it was. The two Callable factories are conditions handed to waitFor.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.evrotix.cc.Global;
import com.tencent.connect.auth.QQAuth;
import com.umeng.socialize.controller.UMSocialService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends UserTest {

	/** A user whose name starts so (the server numbers the users it makes for QQ and Weibo). */
	private static Callable<Boolean> loggedInAs(final String username) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// startsWith rather than equals, so a name made by the server with a number after
				// the prefix still matches; the non-empty token shows the login itself completed.
				return Global.getInstance().getUsername().startsWith(username) && !Global.getInstance().getEncryption().equals("");
			}
		};
	}

	/** The login screen closes once the login it started is saved. */
	private static Callable<Boolean> finished(final LoginActivity login) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		};
	}

	@Test
	public void registerThenLogInAndTheNextStartLogsInAgain() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = c.get();
		View btn = login.findViewById(R.id.login_btn);
		btn.performClick();
		assertEquals("请输入邮箱或者中脉账号", toast());
		type(login, R.id.login_name, "zhangsan");
		btn.performClick();
		assertEquals("请输入密码", toast());
		type(login, R.id.login_pwd, "654321");
		btn.performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.loading_pb).getVisibility());
		waitFor(toastIs("用户名或密码错误"));
		assertFalse(login.isFinishing());

		login.findViewById(R.id.fogetpwd_txt).performClick();
		next(ForgetPwdActivity.class);
		login.findViewById(R.id.register_txt).performClick();
		RegisterActivity reg = next(RegisterActivity.class);
		// Appends up to five digits of nanoTime, e.g. wang48213, so repeated runs ask to register
		// different names.
		String name = "wang" + System.nanoTime() % 100000;
		type(reg, R.id.login_name, name);
		type(reg, R.id.user_name, "王五");
		type(reg, R.id.pwd, "pw5555");
		type(reg, R.id.pwd2, "pw5555");
		reg.findViewById(R.id.register_btn).performClick();
		waitFor(toastIs("注册成功"));
		// Pausing and resuming the login screen is what brings the newly registered name into its
		// name field.
		c.pause().resume();
		assertEquals(name, ((EditText) login.findViewById(R.id.login_name)).getText().toString());

		type(login, R.id.login_pwd, "pw5555");
		btn.performClick();
		waitFor(toastIs("登录成功"));
		assertTrue(login.isFinishing());
		assertEquals("王五", Global.getInstance().getUsername());

		// the next start: a new process, logged out, logs in from the saved prefs
		logOut();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(loggedInAs("王五"));
		assertEquals(name, Global.getInstance().getLoginname());
	}

	@Test
	public void qqAndWeiboLogInThroughTheirStandIns() {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.qq_iv).performClick();
		login.findViewById(R.id.sina_iv).performClick();
		// With no test account set, the two icons start no login: the token stays empty and the
		// screen stays open.
		run(500);
		assertFalse(login.isFinishing());
		assertEquals("", Global.getInstance().getEncryption());

		QQAuth.setTestAccount("qq-token-7", "小七", "http://i.newsportal.example/static/avatar1.png");
		login.findViewById(R.id.qq_layout).performClick();
		waitFor(loggedInAs("QQ用户"));
		waitFor(finished(login));
		SharedPreferences spf = login.getSharedPreferences("evrotix_login", 0);
		// Login type 3 is saved for QQ and 2 for Weibo (checked further down), and the token is
		// stored under loginname.
		assertEquals(3, spf.getInt("logintype", 0));
		assertEquals("qq-token-7", spf.getString("loginname", ""));
		// a profile save keeps the token that the next start logs in with
		BasicActivity basic = open(BasicActivity.class, null);
		type(basic, R.id.tel_txt, "13900000007");
		basic.findViewById(R.id.save_btn).performClick();
		waitFor(toastIs("修改成功"));
		assertEquals("qq-token-7", spf.getString("loginname", ""));

		logOut();
		UMSocialService.setTestAccount("42", "微博七", "wb-token-7", "http://i.newsportal.example/static/avatar1.png");
		login = open(LoginActivity.class, null);
		login.findViewById(R.id.sina_layout).performClick();
		assertEquals("授权成功", toast());
		waitFor(loggedInAs("微博用户"));
		waitFor(finished(login));
		assertEquals(2, spf.getInt("logintype", 0));

		// the next start logs in again with the saved Weibo token
		logOut();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(loggedInAs("微博用户"));
	}
}

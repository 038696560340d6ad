package com.evrotix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.evrotix.util.HttpUtil;
import com.evrotix.xml.OneKeyAndListXmlParser;
import com.tencent.connect.auth.QQAuth;
import com.umeng.socialize.controller.UMSocialService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Base of the user screens' tests: the database the splash opens, a logged-out start, and the user's gestures. */
public abstract class UserTest extends AppTest {

	@Before
	public void openDb() {
		// as LoadingActivity.initDB does at every start
		Global.getInstance().setDBManger(new DBManager(RuntimeEnvironment.getApplication()));
	}

	@After
	public void logOut() {
		Global g = Global.getInstance();
		g.setUserid(0);
		g.setUsername("");
		g.setLoginname("");
		g.setDepartname("");
		g.setEncryption("");
		g.setUserimg("");
		g.setPhone("");
		g.setMail("");
		g.setScore("");
		QQAuth.setTestAccount(null, null, null);
		UMSocialService.setTestAccount(null, null, null, null);
	}

	/** A new user of the server, made through its sign-up call, so a test may change it freely; returns the login name. */
	public static String newUser(String username, String password) {
		String name = "u" + System.nanoTime();
		OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
		parser.setKey("", "");
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("loginname", name);
		p.put("password", password);
		p.put("username", username);
		Map<?, ?> r = (Map<?, ?>) HttpUtil.syncRequest("http://api.service.example/NewEvroTix/User_register.do", p, parser);
		assertEquals("1", r.get("result"));
		return name;
	}

	/** Logs in on the login screen, as the user does from the personal tab. */
	public static void login(String name, String password) {
		final LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.login_name, name);
		type(login, R.id.login_pwd, password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Presses 确定 on the confirm dialog that is showing, after checking its message. */
	public static void confirm(String message) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, org.robolectric.Shadows.shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
	}

	/** The class of the screen the app started last (and forgets the earlier ones). */
	public static String started() {
		Intent last = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		return last.getComponent().getClassName();
	}

	/** The visible view showing the text. */
	public static View byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		};
	}
}

/*
 * Walks the change-password screen through each rejection it makes, in the order it makes them,
 * then changes the password. A new start must log in with the new password. The user is created on
 * the server first, so the change touches no other test's account. UserTest's logOut runs between
 * the change and the new start, so a login found afterward can only come from the start.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evrotix.cc.Global;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest extends UserTest {

	@Test
	public void theNextStartLogsInWithTheNewPassword() {
		// A fresh user; the name returned is the login name that is compared at the end.
		final String name = newUser("孙七", "old777");
		login(name, "old777");
		BasicActivity basic = open(BasicActivity.class, null);
		basic.findViewById(R.id.edit_layout).performClick();
		UpdatePwdActivity pwd = next(UpdatePwdActivity.class);
		View save = pwd.findViewById(R.id.save_btn);
		// With every field empty, the new password is reported first; the empty old password is
		// not reported before it.
		save.performClick();
		assertEquals("填写新密码", toast());
		type(pwd, R.id.new_pwd_txt, "new777");
		save.performClick();
		assertEquals("填写确认密码", toast());
		type(pwd, R.id.new_pwd2_txt, "new778");
		save.performClick();
		// With the new password and its confirmation both filled, they must match before anything
		// is sent.
		assertEquals("新密码和确认密码必须一致", toast());
		type(pwd, R.id.old_pwd_txt, "old000");
		type(pwd, R.id.new_pwd2_txt, "new777");
		save.performClick();
		// Only the server rejects a wrong old password, so the toast arrives later and is awaited.
		waitFor(toastIs("原密码错误"));
		type(pwd, R.id.old_pwd_txt, "old777");
		save.performClick();
		waitFor(toastIs("修改成功"));
		assertTrue(pwd.isFinishing());

		logOut();
		// A new start from the splash, which logs in again with the saved name and password.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty encryption value means that start's login succeeded.
				return !Global.getInstance().getEncryption().equals("");
			}
		});
		assertEquals(name, Global.getInstance().getLoginname());
	}
}

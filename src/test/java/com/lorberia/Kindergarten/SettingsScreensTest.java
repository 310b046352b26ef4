/*
 * Checks the about screen's version label and the password screen against the test server: user
 * 2's new password is stored, user 9's change is refused, and a blank password is rejected before
 * any request.
 */
package com.lorberia.Kindergarten;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsScreensTest extends ServerTest {
	@Test
	public void aboutShowsTheVersionName() {
		SetsAboutWeActivity about = Robolectric.setupActivity(SetsAboutWeActivity.class);
		assertEquals("版本：V1.0", text(about, R.id.tv_version));
	}

	/** Opens the password screen as user uid and submits pwd. */
	private UpdatePasswordActivity submitPassword(String uid, String pwd) {
		signIn(uid, "0", "10");
		UpdatePasswordActivity screen = Robolectric.setupActivity(UpdatePasswordActivity.class);
		((EditText) screen.findViewById(R.id.password)).setText(pwd);
		screen.findViewById(R.id.top_send).performClick();
		return screen;
	}

	@Test
	public void changedPasswordIsStoredOnTheServer() throws Exception {
		submitPassword("2", "654321");
		until(() -> "密码修改成功...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("654321", server.user("2").getString("pwd"));
		// The server ends up storing the new password, yet it never appears as written in the
		// recorded requests.
		assertFalse(server.requests.toString().contains("654321"));
	}

	@Test
	public void refusedPasswordChangeIsReported() throws Exception {
		submitPassword("9", "654321");
		until(() -> "密码修改失败...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void blankPasswordIsNotSent() throws Exception {
		UpdatePasswordActivity screen = submitPassword("2", "  ");
		assertEquals("新密码不能为空！", ShadowToast.getTextOfLatestToast());
		// No dialog was created, so the blank check, which also treats spaces as blank, stops the
		// request before it starts.
		assertTrue(screen.dialog == null);
		// 123456 is the password the server holds for user 2 from the start.
		assertEquals("123456", server.user("2").getString("pwd"));
	}
}

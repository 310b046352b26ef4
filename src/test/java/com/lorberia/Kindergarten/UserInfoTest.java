/*
 * Robolectric tests of the user-info screen and the push settings screen, run against the server
 * from ServerTest. The user-info tests sign in as user 2 and then follow the head image's path: it
 * is downloaded and cached, shown in the viewer, and replaced by a camera or album picture. A
 * replacement goes through a crop and is then uploaded or saved. Camera, album and crop results
 * are fed back through the activity's shadow, in the order the app starts them.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lorberia.Kindergarten.switchbtn.SwitchButton;
import com.lorberia.Kindergarten.util.ParameterUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoTest extends ServerTest {
	@Test
	public void userInfoShowsTheUserAndTheirHeadImage() throws Exception {
		signIn("2", "0", "10");
		final SetsUserInfoActivity info = Robolectric.setupActivity(SetsUserInfoActivity.class);
		// The nickname and phone come from the server. The head image must then be cached at
		// userHeadImg plus "02header48x48.jpg" before the viewer is opened.
		until(() -> "小明妈妈".equals(text(info, R.id.nickname)));
		assertEquals("parent", text(info, R.id.phone));
		final File cached = new File(ParameterUtil.userHeadImg + "02header48x48.jpg");
		until(() -> cached.exists());

		info.findViewById(R.id.headimage).performClick();
		Intent viewer = shadowOf(info).getNextStartedActivity();
		// The viewer gets the cached path and must decode it into a BitmapDrawable.
		assertEquals(cached.getPath(), viewer.getStringExtra("headImgPath"));
		ImageVewActivity shown = Robolectric.buildActivity(ImageVewActivity.class, viewer).setup().get();
		assertTrue(((ImageView) shown.findViewById(R.id.iv_pic)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void croppedCameraPictureBecomesTheHeadImage() throws Exception {
		signIn("2", "0", "10");
		final SetsUserInfoActivity info = Robolectric.setupActivity(SetsUserInfoActivity.class);
		until(() -> "小明妈妈".equals(text(info, R.id.nickname)));
		info.findViewById(R.id.lin_headimage).performClick();
		popup().getContentView().findViewById(R.id.dialog_button_photo).performClick();
		ShadowActivity shadow = shadowOf(info);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		// The camera result comes back with no data intent. The app must then start a crop with
		// 150 as outputX, and the cropped bitmap goes back in the "data" extra.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(150, crop.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF336699);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		until(() -> "上传头像成功...".equals(ShadowToast.getTextOfLatestToast()));
		// A successful upload raises user 2's refreshCount to 1 both on the server and in the
		// stored account, and the stored bytes must decode as an image.
		assertEquals(1, server.user("2").getInt("refreshCount"));
		assertEquals("1", prefs(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML).getString("refreshCount", ""));
		byte[] stored = server.files.get("upload/2/header/header48x48.jpg");
		assertNotNull(android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length));
	}

	@Test
	public void albumPictureWithoutAFilePathIsCroppedAndAnUnsavableCropIsReported() throws Exception {
		signIn("2", "0", "10");
		SetsUserInfoActivity info = Robolectric.setupActivity(SetsUserInfoActivity.class);
		info.findViewById(R.id.lin_headimage).performClick();
		popup().getContentView().findViewById(R.id.dialog_button_album).performClick();
		ShadowActivity shadow = shadowOf(info);
		Intent album = shadow.getNextStartedActivityForResult().intent;
		// The album result carries only a content Uri and no file path, and the crop intent must
		// reuse that Uri as its data.
		shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://pictures/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("content://pictures/1", crop.getDataString());
		String folder = ParameterUtil.saveImgTempPath;
		// A plain file used as a parent directory makes the temp folder impossible to create, so
		// saving the crop fails. The static path is restored in finally so that later tests keep
		// the real folder.
		File blocker = File.createTempFile("blocker", null);
		ParameterUtil.saveImgTempPath = blocker.getPath() + "/temp/";
		try {
			shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		} finally {
			ParameterUtil.saveImgTempPath = folder;
		}
		assertEquals("头像保存失败...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushSwitchesAreStoredAndApplied() {
		PushManagerActivity push = Robolectric.setupActivity(PushManagerActivity.class);
		SwitchButton master = (SwitchButton) push.findViewById(R.id.cb_push_state);
		SwitchButton vibrate = (SwitchButton) push.findViewById(R.id.cb_push_vibrate_state);
		SwitchButton bell = (SwitchButton) push.findViewById(R.id.cb_push_bell_state);
		// Turning the master switch off must stop push, turn off the vibrate and bell switches and
		// store "0" for all three codes.
		master.performClick();
		// The push stub keeps the stopped flag and the builders in static fields, so their state
		// carries over between tests in one process.
		assertTrue(JPushInterface.isPushStopped(push));
		assertFalse(vibrate.isChecked() || bell.isChecked());
		assertArrayEquals(new String[] { "0", "0", "0" }, new String[] { prefs("Push_state").getString("g_code", ""),
				prefs("Push_state").getString("g_vibrate_code", ""), prefs("Push_state").getString("g_bell_code", "") });
		master.performClick();
		assertFalse(JPushInterface.isPushStopped(push));
		bell.performClick();
		assertEquals("0", prefs("Push_state").getString("g_bell_code", ""));
		// Builder 1 must hold vibration only once the bell is off. If the app never set builder 1,
		// the stub's map gives null and this line throws.
		assertEquals(android.app.Notification.DEFAULT_VIBRATE, JPushInterface.getPushNotificationBuilder(1).notificationDefaults);
	}
}

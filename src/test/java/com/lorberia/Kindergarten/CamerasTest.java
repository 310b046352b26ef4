/*
 * Robolectric tests of the camera list and the live view, run against the server provided by the
 * ServerTest base. They check the grid's entries and that tapping one starts RealPlayActivity with
 * the stream address and name. They also check that cloud cameras hand the school's token to the
 * SDK. The live-view tests cover play, stop, quality switch and leaving the screen, as seen
 * through the button labels and the progress bar.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.lorberia.Kindergarten.yinshi.RealPlayActivity;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CamerasTest extends ServerTest {
	private VideoActivity openCameraList() throws Exception {
		// Signs in before the screen starts. The wait on the grid adapter keeps the later asserts
		// from running before the list has loaded.
		signIn("2", "0", "10");
		VideoActivity cameras = Robolectric.setupActivity(VideoActivity.class);
		final GridView grid = (GridView) cameras.findViewById(R.id.gridview);
		until(() -> grid.getAdapter() != null);
		return cameras;
	}

	@Test
	public void cameraListShowsTheClassCamerasAndOpensOne() throws Exception {
		VideoActivity cameras = openCameraList();
		GridView grid = (GridView) cameras.findViewById(R.id.gridview);
		// The server's camera data must yield eight grid entries, each a Map, and the first
		// carries the expected vName.
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("大一班教室", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("vName"));
		assertEquals(View.GONE, cameras.findViewById(R.id.ll_pb).getVisibility());
		// Entry 5 must start no activity, while entry 1 starts the live view.
		grid.performItemClick(null, 5, 5);
		assertNull(shadowOf(cameras).getNextStartedActivity());
		grid.performItemClick(null, 1, 1);
		Intent live = shadowOf(cameras).getNextStartedActivity();
		assertEquals(RealPlayActivity.class.getName(), live.getComponent().getClassName());
		// Local camera entries pass the RTSP URL and the name under the extras that
		// RealPlayActivity reads.
		assertEquals("rtsp://127.0.0.1/h264/ch2/main/av_stream", live.getStringExtra("com.videogo.EXTRA_RTSP_URL"));
		assertEquals("操场", live.getStringExtra("video_name"));
	}

	@Test
	public void cloudCamerasHandTheTokenToTheSdk() throws Exception {
		// With access_platform set to 1, the list is expected to set the SDK's access token and
		// pass a CameraInfo instead of an RTSP URL.
		server.cameras.put("access_platform", 1);
		VideoActivity cameras = openCameraList();
		assertEquals("token-of-the-school", EzvizAPI.getInstance().getAccessToken());
		((GridView) cameras.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		CameraInfo info = (CameraInfo) shadowOf(cameras).getNextStartedActivity()
				.getSerializableExtra("com.videogo.EXTRA_CAMERA_INFO");
		// The stream address now travels as the CameraInfo's camera id. RealPlayActivity falls
		// back to that id when the URL extra is null.
		assertEquals("rtsp://127.0.0.1/h264/ch1/main/av_stream", info.getCameraId());
	}

	@Test
	public void liveViewPlaysTheStreamAndStops() throws Exception {
		// Built straight from the extras, bypassing the list. setup runs onCreate, where
		// RealPlayActivity folds these extras into the map extra before its superclass reads it.
		final RealPlayActivity live = Robolectric.buildActivity(RealPlayActivity.class, new Intent()
				.putExtra("com.videogo.EXTRA_RTSP_URL", "rtsp://127.0.0.1/h264/ch1/main/av_stream")
				.putExtra("video_name", "大一班教室")).setup().get();
		assertEquals("大一班教室", text(live, R.id.tv_name));
		// The progress bar hiding marks playback as started. The first button then shows its stop
		// label, and a click must turn it back to the play label.
		until(() -> live.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertEquals("停止", text(live, R.id.play_btn_1));
		live.findViewById(R.id.play_btn_1).performClick();
		until(() -> "播放".equals(text(live, R.id.play_btn_1)) && live.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
	}

	@Test
	public void closingTheScreenAnotherWayStopsTheStream() throws Exception {
		org.robolectric.android.controller.ActivityController<RealPlayActivity> controller = Robolectric.buildActivity(
				RealPlayActivity.class, new Intent().putExtra("com.videogo.EXTRA_RTSP_URL", "rtsp://127.0.0.1/h264/ch1/main/av_stream")).setup();
		final RealPlayActivity live = controller.get();
		until(() -> "停止".equals(text(live, R.id.play_btn_1)) && live.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		// Pausing, stopping and destroying without pressing the button must still end playback,
		// seen as the button returning to its play label.
		controller.pause().stop().destroy();
		until(() -> "播放".equals(text(live, R.id.play_btn_1)));
	}

	@Test
	public void qualitySwitchPlaysTheStreamAgainAndBackCloses() throws Exception {
		final RealPlayActivity live = Robolectric.buildActivity(RealPlayActivity.class, new Intent()
				.putExtra("com.videogo.EXTRA_RTSP_URL", "rtsp://127.0.0.1/h264/ch1/main/av_stream")).setup().get();
		until(() -> live.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		// The second button's label changes at once. Playback restarts, so the test waits again
		// for the stop label and the hidden progress bar.
		live.findViewById(R.id.play_btn_2).performClick();
		assertEquals("切换到流畅", text(live, R.id.play_btn_2));
		until(() -> "停止".equals(text(live, R.id.play_btn_1)) && live.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idles the main looper 100 ms on each poll so delayed work posted by the back handling
		// can run before isFinishing is checked.
		until(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return live.isFinishing();
		});
	}
}

package com.lorberia.Kindergarten.yinshi;

import android.os.Bundle;

import com.lorberia.Kindergarten.VideoPlayerActivity;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.HashMap;

/**
 * The live view of a class camera: hands the camera's stream address (the RTSP URL, or the cloud
 * camera's id) and name to the RTSP player screen.
 */
public class RealPlayActivity extends VideoPlayerActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		String url = getIntent().getStringExtra("com.videogo.EXTRA_RTSP_URL");
		CameraInfo cameraInfo = (CameraInfo) getIntent().getSerializableExtra(
				"com.videogo.EXTRA_CAMERA_INFO");
		HashMap<String, String> map = new HashMap<String, String>();
		// The RTSP URL wins. Without it, the camera info extra must be present, or this throws.
		map.put("vID", url != null ? url : cameraInfo.getCameraId());
		map.put("vName", getIntent().getStringExtra("video_name"));
		getIntent().putExtra("map", map);
		// The map goes on the intent first, so it is already there when super.onCreate runs.
		super.onCreate(savedInstanceState);
	}
}

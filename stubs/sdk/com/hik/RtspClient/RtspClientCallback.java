// Stand-in for the camera maker's RTSP client SDK (not served by any registry): its callback.
package com.hik.RtspClient;

public interface RtspClientCallback {
	void onDataCallBack(int handle, int type, byte[] data, int len, int p1, int p2, int p3);

	void onMessageCallBack(int handle, int opt, int arg2, int arg3, int userId);
}

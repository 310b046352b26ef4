package com.lorberia.Kindergarten.util;

/**
 * Player messages: 10000 stream started, 10001 stream header failed, 10002 first frame shown,
 * 10003 stopped.
 */
public interface MediaPlayerMessageCallback {
	/**
	 * messageType takes one of the codes listed above.
	 */
	void onMessageCallback(int messageType, int para0, int para1);
}

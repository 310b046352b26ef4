// Stand-in for the camera maker's RTSP client SDK (not served by any registry): no network. A started
// session delivers a stream header (type 1) and then a few data packets (type 2) on its own thread, so
// that a player's states run; it opens no connection to the camera.
package com.hik.RtspClient;

import java.util.HashMap;
import java.util.Map;

public class RtspClient {
	private static final RtspClient INSTANCE = new RtspClient();
	private static final int PACKETS = 5;

	private final Map<Integer, RtspClientCallback> engines = new HashMap<Integer, RtspClientCallback>();
	private final Map<Integer, Thread> sessions = new HashMap<Integer, Thread>();
	private int nextIndex;
	private int lastError;

	public static RtspClient getInstance() {
		return INSTANCE;
	}

	public synchronized int getLastError() {
		return lastError;
	}

	public synchronized int createRtspClientEngine(RtspClientCallback cb, int model) {
		if (cb == null || model < 1 || model > 3) {
			lastError = 1;
			return -1;
		}
		engines.put(nextIndex, cb);
		return nextIndex++;
	}

	/**
	 * user and pwd are ignored; the SDK uses them to log in to the camera.
	 */
	public synchronized boolean startRtspProc(final int index, final String url, String user,
			String pwd) {
		final RtspClientCallback cb = engines.get(index);
		if (cb == null || url == null || url.length() == 0) {
			lastError = 2;
			return false;
		}
		Thread session = new Thread(new Runnable() {
			public void run() {
				byte[] header = ("HEADER " + url).getBytes();
				cb.onDataCallBack(index, 1, header, header.length, 0, 0, 0);
				for (int i = 0; i < PACKETS && !Thread.currentThread().isInterrupted(); i++) {
					byte[] packet = ("FRAME " + i).getBytes();
					cb.onDataCallBack(index, 2, packet, packet.length, 0, 0, 0);
				}
			}
		}, "RtspSession" + index);
		sessions.put(index, session);
		session.start();
		return true;
	}

	public boolean stopRtspProc(int index) {
		Thread session;
		synchronized (this) {
			session = sessions.remove(index);
		}
		if (session == null) {
			return false;
		}
		session.interrupt();
		try {
			session.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	public synchronized boolean releaseRtspClientEngineer(int index) {
		return engines.remove(index) != null;
	}
}

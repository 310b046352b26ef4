// Stand-in for the camera maker's player SDK (not served by any registry): ports that open on a stream
// header and, once playing, report each frame of input data to the display callback. It decodes nothing.
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

public class Player {
	private static final Player INSTANCE = new Player();

	private static class Port {
		boolean open, playing;
		int frames;
		PlayerCallBack.PlayerDisplayCB displayCB;
	}

	private final Map<Integer, Port> ports = new HashMap<Integer, Port>();
	private int nextPort;

	public static Player getInstance() {
		return INSTANCE;
	}

	public synchronized int getPort() {
		ports.put(nextPort, new Port());
		return nextPort++;
	}

	public synchronized boolean freePort(int port) {
		return ports.remove(port) != null;
	}

	public synchronized int getLastError(int port) {
		// Gives 0 for any port that exists and 1 otherwise, whereas the real player SDK reports
		// the error of the last call.
		return ports.containsKey(port) ? 0 : 1;
	}

	public synchronized boolean setStreamOpenMode(int port, int mode) {
		return ports.containsKey(port);
	}

	public synchronized boolean openStream(int port, byte[] header, int len, int bufSize) {
		Port p = ports.get(port);
		if (p == null || header == null || len <= 0) {
			return false;
		}
		p.open = true;
		return true;
	}

	public synchronized boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB cb) {
		Port p = ports.get(port);
		if (p == null) {
			return false;
		}
		p.displayCB = cb;
		return true;
	}

	public synchronized boolean play(int port, SurfaceHolder holder) {
		Port p = ports.get(port);
		if (p == null || !p.open || holder == null) {
			return false;
		}
		p.playing = true;
		return true;
	}

	/**
	 * Counts frames and hands the raw input to the display callback with a width and height of 0,
	 * decoding nothing, unlike the real player.
	 */
	public boolean inputData(int port, byte[] data, int len) {
		Port p;
		synchronized (this) {
			p = ports.get(port);
			if (p == null || !p.playing) {
				return false;
			}
			p.frames++;
		}
		if (p.displayCB != null) {
			p.displayCB.onDisplay(port, data, len, 0, 0, p.frames, 0, 0);
		}
		return true;
	}

	public synchronized boolean stop(int port) {
		Port p = ports.get(port);
		if (p == null) {
			return false;
		}
		p.playing = false;
		return true;
	}

	public synchronized boolean closeStream(int port) {
		Port p = ports.get(port);
		if (p == null) {
			return false;
		}
		p.open = false;
		return true;
	}
}

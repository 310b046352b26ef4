// Stand-in for the camera maker's player SDK (not served by any registry): the display callback.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {
	public interface PlayerDisplayCB {
		void onDisplay(int port, byte[] buf, int size, int width, int height, int stamp, int type,
				int reserved);
	}
}

// Stand-in for the sharing SDK (not served by any registry): nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Empty here; ShareSDK's initSDK sets the SDK up.
	 */
	public static void initSDK(Context context) {
	}
}

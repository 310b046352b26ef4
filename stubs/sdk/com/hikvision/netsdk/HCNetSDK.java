// Stand-in for the camera maker's network SDK (not served by any registry): only the member the app calls.
package com.hikvision.netsdk;

public class HCNetSDK {
	private static final HCNetSDK INSTANCE = new HCNetSDK();

	public static HCNetSDK getInstance() {
		return INSTANCE;
	}
}

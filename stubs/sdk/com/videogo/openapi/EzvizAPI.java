// Stand-in for the cloud-camera SDK (not served by any registry): holds the access token it is given.
package com.videogo.openapi;

public class EzvizAPI {
	private static final EzvizAPI INSTANCE = new EzvizAPI();
	private String accessToken;

	public static EzvizAPI getInstance() {
		return INSTANCE;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}

// Stand-in for the cloud-camera SDK's camera bean (not served by any registry).
package com.videogo.openapi.bean.resp;

import java.io.Serializable;

public class CameraInfo implements Serializable {
	private String cameraId;
	private String cameraName;
	private int status;

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

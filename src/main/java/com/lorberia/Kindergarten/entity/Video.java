/*
 * Serializable holder for one camera's id, name and channel number, with a getter and a setter for
 * each field.
 */
package com.lorberia.Kindergarten.entity;

import java.io.Serializable;

/**
 * @Description: 摄像头视频流实体类
 */
public class Video implements Serializable {

    private String cameraId;// 摄像头ID
    private String cameraName;// 摄像机名称
    private String channel_num;// 通道号

    /**
     * All three fields start null; a caller fills them through the setters, and none is checked.
     */
    public Video() {
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getChannel_num() {
        return channel_num;
    }

    public void setChannel_num(String channel_num) {
        this.channel_num = channel_num;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }
}

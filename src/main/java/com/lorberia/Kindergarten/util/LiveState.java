/*
 * Four lifecycle states a LivePlayer reports: initial, buffering, displaying, released.
 */
package com.lorberia.Kindergarten.util;

public enum LiveState {
    /**
     * 播放器初始状态
     */
    INIT,
    
    /**
     * 正在缓冲视频数据
     */
    STREAM,
    
    /**
     * 视频播放中
     */
    DISPLAY,

    /**
     * 释放一切资源
     */
    RELEASE,

}

/*
 * Abstract player type that adds one query reporting its current LiveState.
 */
package com.lorberia.Kindergarten.util;

public abstract class LivePlayer extends MediaPlayer {

    /**
     * 获取当前播放器的状态
     *
     * @return 当前的状态
     */
    public abstract LiveState GetState();
}

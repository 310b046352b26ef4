package com.lorberia.Kindergarten.util;

import android.view.SurfaceView;

import com.lorberia.Kindergarten.exception.NetException;

/** A live stream player: set the source, start it on a surface, stop it; reports through the callback. */
public abstract class MediaPlayer {
	public abstract void setParam(int model, String url, String username, String password);

	public abstract void start(SurfaceView surfaceView) throws NetException;

	/**
	 * After stop, the callback reports 10003.
	 */
	public abstract void stop();

	public abstract void setMessageCallback(MediaPlayerMessageCallback messageCallback, int userId);
}

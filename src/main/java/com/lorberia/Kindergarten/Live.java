/*
 * Plays a live RTSP camera stream on a SurfaceView by joining the RtspClient engine to the PlayM4
 * Player. After setParam and setMessageCallback, start creates an RTSP engine with this object as
 * its callback. The engine then feeds onDataCallBack, where a type-1 header opens a player port
 * bound to the surface and every other chunk is pushed into that port. mState moves from INIT to
 * STREAM when the RTSP session starts and to DISPLAY on the first decoded frame, and stop tears
 * down both engine and port and returns to INIT. Progress goes to the message callback as codes
 * 10000, 10001, 10002 and 10003 with the stored user id.
 */
package com.lorberia.Kindergarten;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hik.RtspClient.RtspClient;
import com.hik.RtspClient.RtspClientCallback;
import com.lorberia.Kindergarten.exception.NetException;
import com.lorberia.Kindergarten.util.LivePlayer;
import com.lorberia.Kindergarten.util.LiveState;
import com.lorberia.Kindergarten.util.MediaPlayerMessageCallback;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

public class Live extends LivePlayer implements RtspClientCallback, PlayerCallBack.PlayerDisplayCB {
	private static final String LOG_TAG = "Live";
	private String mUrl = "";
	private int mModel = 3; // 1-for vss media comm, 2-for rtsp by udp, 3-for rtsp by tcp
	/**
	 * Login values sent to startRtspProc; setParam replaces them only when it also receives a
	 * non-empty URL.
	 */
	private String mDevName = "admin";
	private String mPsw = "12345";

	/* param init */
	private Player mPlayerHandle = null; // 海康播放句柄
	/**
	 * -1 means no player port is open; openPlayer sets it, closePlayer resets it, and
	 * processStreamHeader and closePlayer both test it before releasing anything.
	 */
	private int mPlayerPort = -1; // 海康播放器Port
	private RtspClient mRtspEngineHandle = null; // rtspClient句柄
	/**
	 * -1 means no RTSP engine is held; stopRtsp checks it, so a repeated stop does not release the
	 * engine twice.
	 */
	private int mRtspEngineIndex = -1; // rtspClient Port

	private SurfaceView mSurfaceView; //用来显示视频的SurfaceView控件
	private int mUserId = -1; // 异常消息回调时用来区分播放器
	private MediaPlayerMessageCallback mMessageCallback; // 监控播放的信息反馈消息函数句柄

	
	/**
	 * Moves RELEASE to INIT in initialize, to STREAM in startRtsp, to DISPLAY in onDisplay, and
	 * back to INIT in stop; start and stop read it to skip repeated calls.
	 */
	private LiveState mState = LiveState.RELEASE; //用来记录当前工作状态
	private Context mContext = null; //资源引用
	
	/**
	 * 监控类构造函数
	 * @param context : 资源引用
	 */
    public  Live (Context context)
    {
    	super();
    	mState = LiveState.RELEASE;
    	mContext = context;
        // Both library singletons are fetched here and a null one is only logged, so later steps
        // check for null themselves: startRtsp throws and openPlayer returns false.
        initialize();
        Log.d(LOG_TAG, "Live >>> Live success!");
    }
	/**
	 * 类中工作参数初始化
	 */
    private void initialize()
	{
		/* 初始化海康播放库 */
        mPlayerHandle = Player.getInstance();
        if (mPlayerHandle == null)
        {
            Log.d(LOG_TAG, "initialize >>> Player handle is null!");
        }
        
		
        /* 初始化海康rtsp库 */
        mRtspEngineHandle = RtspClient.getInstance();
        if (mRtspEngineHandle == null)
        {
        	Log.d(LOG_TAG, "initialize >>> RtspClient handle is null!");
        }
        
        // The state becomes INIT even when a handle is null; start will then fail inside
        // startRtsp.
        mState = LiveState.INIT;
	}
    
    /**
	 * 设置监控参数
	 * @param model : rtsp协议类型，1:"for vss media comm", 2:"for rtsp by udp", 3:"for rtsp by tcp
	 * @param url : rtsp地址, 类似 rtsp://203.0.113.10/h264/ch10/main/av_stream
	 * @param username : 登录用户名
	 * @param password : 登录用户密码
	 */
	@Override
	public void setParam(int model, String url, String username, String password)
	{
		// A null or empty URL returns early and leaves every earlier parameter unchanged,
		// including model and credentials.
		if (url == null || url.equals(""))
		{
	    	Log.d(LOG_TAG, "SetParam >>> url is null");
	    	return;
	    }
	    
	    mUrl = url;
	    mModel = model;
		mDevName = username;
		mPsw = password;
	}
	
	/**
	 * 设置监控
	 * @param surfaceView : 用来显示视频的SurfaceView控件
	 * @throws NetException ：网络连接失败异常
	 */
    @Override
    public void start(SurfaceView surfaceView) throws NetException
    {
        if (surfaceView == null)
        {
            Log.d(LOG_TAG, "Start >>> surfaceView is null");
            // Error code 100 is the same value startRtsp throws when no RTSP engine exists.
            throw new NetException("start param null", 100);
        }

        // Saved even when already playing; a running player keeps its old holder until the next
        // stream header reopens the player on this surface.
        mSurfaceView = surfaceView; 


        // STREAM and DISPLAY already have an engine, so no second one is created.
        if(mState == LiveState.STREAM || mState == LiveState.DISPLAY)
        {
        	Log.d(LOG_TAG, "start >>> player is playing");
        	return;
        }
        else
        {
        	// Reached from INIT; if startRtsp throws, mState is left unchanged.
        	startRtsp();
        }
    }

	/**
	 * 启动rtsp流媒体
	 * 
	 * @throws NetException : rtsp连接失败异常类
	 */
	private void startRtsp() throws NetException
	{
		Log.d(LOG_TAG, "startRtsp >>> startRtsp step1");
		if (null == mRtspEngineHandle)
		{
			// With no engine there is no last error to report, so the start failure code is given.
			throw new NetException("mRtspEngineHandle is null!", 100);
		}

		Log.d(LOG_TAG, "startRtsp >>> startRtsp step2");
		// This object is registered as the engine callback, so stream data and messages arrive in
		// onDataCallBack and onMessageCallBack.
		mRtspEngineIndex = mRtspEngineHandle.createRtspClientEngine(this, mModel);
		if (-1 == mRtspEngineIndex)
		{
			// The index is still -1 here, so there is no engine to release before throwing.
			throw new NetException("RtspClient createRtspClientEngine failed!", mRtspEngineHandle.getLastError());
		}

		Log.d(LOG_TAG, "startRtsp >>> startRtsp step31");
		
		boolean ret = mRtspEngineHandle.startRtspProc(mRtspEngineIndex, mUrl, mDevName, mPsw);
		
		if (!ret)
		{
			// Read before the release call so the reported code is the one left by startRtspProc.
			int errorCode = mRtspEngineHandle.getLastError();
			mRtspEngineHandle.releaseRtspClientEngineer(mRtspEngineIndex);
			throw new NetException("RtspClient startRtspProc failed!", errorCode);
		}
		
		// STREAM means the session is up but no frame has been shown yet; onDisplay moves it to
		// DISPLAY.
		mState= LiveState.STREAM;
		// mMessageCallback is used here and in the other callbacks without a null check, so
		// setMessageCallback must run before start.
		mMessageCallback.onMessageCallback(10000, mUserId, 0);
		Log.d(LOG_TAG, "startRtsp >>> startRtsp step4");
	}
	

	/**
	 * 停止监控
	 */
	@Override
	public void stop()
	{
		// From STREAM, DISPLAY or RELEASE the full teardown runs; a second stop finds INIT and
		// returns at once.
		if(mState == LiveState.INIT)
		{
			Log.d(LOG_TAG, "Stop >>> player have stoped");
			return;
		}
		else
		{
			// The source of the data is stopped before the player port it writes into is freed.
			stopRtsp();
			closePlayer();
			mMessageCallback.onMessageCallback(10003, mUserId, 0);
			mState = LiveState.INIT;
		}

	}

	/**
	 * 停止rtsp流媒体
	 */
	private void stopRtsp() 
	{
		// The guard makes this a no-op when no engine was created or it was already released.
		if ((null != mRtspEngineHandle) && (-1 != mRtspEngineIndex))
		{
			mRtspEngineHandle.stopRtspProc(mRtspEngineIndex);
			mRtspEngineHandle.releaseRtspClientEngineer(mRtspEngineIndex);
			mRtspEngineIndex = -1;
		}
	}

	
	/**
	 * 设置消息回调
	 * @param messageCallback ：消息回调函数对象
	 * @param userId ： 用来区分监控对象，存在于回调函数中
	 */
    @Override
    public void setMessageCallback(MediaPlayerMessageCallback messageCallback, int userId)
    {
        // A null callback is ignored, and the previous callback and user id stay in place.
        if (messageCallback == null)
        {
        	Log.d(LOG_TAG,"setMessageCallback >>> messageCallback is null");
            return;
        }
        mMessageCallback = messageCallback;
        mUserId = userId;
    }
    
  	/**
	 * 获取当前工作状态
	 * 
	 * @return LiveState ： 工作状态
	 */
	@Override
	public LiveState GetState()
	{
		return mState;
	}

	
	
    /**
     * 裸流数据回调函数
     * @param type : 流类型
     * @param data ： 数据句柄
     * @param len ： 数据长度
     */
	@Override
	public void onDataCallBack(int handle,int type, byte[] data, int len,int paramInt1, int paramInt2, int paramInt3)
	{
		// Type 1 carries the stream header, which must open the player before media can be
		// decoded; every other type is treated as media for the open port.
		switch (type)
        {
        	case 1: //码流头数据
        		// Each header reopens the player, so a session that resends its header gets a
        		// fresh port.
        		boolean ret = processStreamHeader(data,len);
        		if (!ret)
        		{
        			 Log.d(LOG_TAG,"MediaPlayer Header fail! such as:");
        			 Log.d(LOG_TAG,"MediaPlayer Header len:" + len);
        	         // Code 10001 reports that the player could not be opened for this header; the
        	         // RTSP session keeps running.
        	         mMessageCallback.onMessageCallback(10001, mUserId, 0);
        		}
                else
                {
                	Log.d(LOG_TAG,"MediaPlayer Header success!");
                }
        		break;
            default: //裸码流
            	processStreamData(data, len);
                break;
        }
	}
	
    /**
     * 视频头处理正确处理
     * @param data
     * @param len
     * @return
     */
    private boolean processStreamHeader(byte[] data ,int len)
    {
    	/* 关闭原有播放端口 */
    	if (-1 != mPlayerPort)
        {
    		// The earlier port is closed first so repeated headers do not leave ports allocated.
    		closePlayer();
        }
    	
    	boolean ret = openPlayer(data, len);
    	if (!ret)
        {
        	 ret = false;
        }
    	return ret;
    }
    
    private void processStreamData(byte[] data, int len)
    {
    	// Null or zero-length chunks are only logged and never reach the player.
    	if ((data != null) && (len != 0))
    	{
	        if (mPlayerHandle != null)
	        {
	            // Before any header has opened a port, mPlayerPort is still -1 and that value is
	            // passed on as is.
	            boolean ret = mPlayerHandle.inputData(mPlayerPort, data, len);
	            if (!ret)
	            {
	            	try
                    {
	            		/* 输入码流失败，线程睡眠等待处理 */
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
	            }
	        }
    	}
    	else
    	{
    		Log.d(LOG_TAG, "processStreamData() Stream data error");
    	}
    }
    
    private boolean openPlayer(byte[] data, int len)
    {
    	boolean ret = false;
    	
    	// Every failure path returns false, which makes processStreamHeader report code 10001.
    	if ((data == null) || (len == 0))
    	 {
    		 Log.d(LOG_TAG,"openPlayer() Stream data error");
             return ret;
    	 }
    	
    	if (null == mPlayerHandle)
        {
    		Log.d(LOG_TAG,"openPlayer(): Player handle is null!");
        	return ret;
        }
    	
    	/* 获取播放库通道号，通道号为-1表示失败 */
    	mPlayerPort = mPlayerHandle.getPort();
    	if (-1 == mPlayerPort)
         {
    		Log.d(LOG_TAG,"openPlayer(): Player port error!");
         	return ret;
         }
    		
		/* 设置播放库模式 */
     	ret = mPlayerHandle.setStreamOpenMode(mPlayerPort, 0);
	    if (!ret)
	    {
	        // A failed mode call frees the port at once and resets mPlayerPort to -1, so
	        // closePlayer will not touch it.
	        int tempErrorCode = mPlayerHandle.getLastError(mPlayerPort);
	        mPlayerHandle.freePort(mPlayerPort);
	        mPlayerPort = -1;
	        Log.d(LOG_TAG,"openPlayer(): Player setStreamOpenMode failed!" + tempErrorCode);
	        return ret;
	    }

	    /* 打开播放流区，传递控制字节流头文件，确保播放不黑屏 */
	    ret = mPlayerHandle.openStream(mPlayerPort, data, len, 2097152);
	    // From here on a failure leaves mPlayerPort set, so the next header or stop releases that
	    // port through closePlayer.
	    if (!ret)
	    {
	        Log.d(LOG_TAG,"openPlayer() mPlayerHandle.openStream failed!"
	                    + "Port: " + mPlayerPort + "ErrorCode: " + mPlayerHandle.getLastError(mPlayerPort));
	        return ret;
	    }

	    /* 设置视频画面的回调函数，返回当前画面状态 */
	    ret = mPlayerHandle.setDisplayCB(mPlayerPort, this);
	    if (!ret)
	    {
	        Log.d(LOG_TAG,"openPlayer() mPlayerHandle.setDisplayCB() failed!");
	        return ret;
	    }
	    
	    // mSurfaceView was set by start, which runs before the engine exists and so before any
	    // header can arrive.
	    SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
	    if (null == surfaceHolder)
        {
    		Log.d(LOG_TAG,"openPlayer() mPlayer mainSurface is null!");
          	return false;
        }
	    
	    /* 开始播放 */
	    ret = mPlayerHandle.play(mPlayerPort, surfaceHolder);
	    if (!ret)
	    {
	        Log.d(LOG_TAG,"openPlayer() mPlayerHandle.play failed!"
	                  + "Port: " + mPlayerPort + "PlayView Surface: " + surfaceHolder);
	        return ret;
	    }
	    	
    	return ret;
    }
    
    private void closePlayer()
    {
    	// stop, closeStream and freePort are each attempted even if an earlier one fails; failures
    	// are only logged.
    	if ((null != mPlayerHandle) && (-1 != mPlayerPort))
        {
			boolean ret = false;
			
			/* 停止播放和播放库 */
            ret = mPlayerHandle.stop(mPlayerPort);
            if (!ret)
            {
            	Log.d(LOG_TAG,"closePlayer(): Player stop  failed!"
                        + "  errorCode:" + mPlayerHandle.getLastError(mPlayerPort));
            }
            
            ret = mPlayerHandle.closeStream(mPlayerPort);
            if (!ret)
            {
            	Log.d(LOG_TAG,"closePlayer(): Player closeStream  failed!");
            }
            
            ret = mPlayerHandle.freePort(mPlayerPort);
            if (!ret)
            {
            	Log.d(LOG_TAG,"closePlayer(): Player freePort  failed!");
            }
            // Reset whatever the results, so the same port is not closed a second time.
            mPlayerPort = -1;
        }
    }
    
	/* RtspClient 回调时告知调用者哪个资源返回，返回哪个错误 */
	/**
     * 句柄异常回调函数
     * @param handle : 句柄
     * @param arg1 ： 消息类型
     * @param arg2 ： 消息类型
     * @param arg3 ： 消息类型
     * @param useId ： 用来区分播放库
     */
    @Override
    public void onMessageCallBack(int handle,int arg1, int arg2, int arg3, int useId)
    {
    	Log.d(LOG_TAG,"onMessageCallBack(): handle:" + handle + " opt:" + arg1);
    	// Only message type 258 is acted on, with a full stop and restart on the same surface;
    	// other messages are just logged.
    	if (arg1 == 258)
        {
    		stop();
            try
            {
                // If no engine can be created, start throws, the exception is printed and mState
                // stays INIT.
                start(mSurfaceView);
            }
            catch (NetException e)
            {
                e.printStackTrace();
            }
        }
    }

	/**
     * 视频解码显示回调函数
     * @param port : 播放库通道号
     * @param buf ： 码流头数据
     * @param size ： 码流长度
     * @param width ： 分辨率宽
     * @param height ： 分辨率高
     * @param stamp ： 视频帧时间戳
     * @param type ： 引用于播放库函数参数
     * @param reserved ： 引用于播放库函数参数
     */
	@Override
	public void onDisplay(int port, byte[] buf, int size, int width, int height, int stamp, int type, int reserved)
	{
		// Only the first frame after a start changes the state and sends 10002; later frames
		// return at once.
		if(mState != LiveState.DISPLAY)
		{
			mState = LiveState.DISPLAY;
			mMessageCallback.onMessageCallback(10002, mUserId, 0);
		}
	}
	
}

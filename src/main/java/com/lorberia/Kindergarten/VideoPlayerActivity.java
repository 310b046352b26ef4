/*
 * Plays a live stream for one camera passed in the intent's "map" extra, drawing on a SurfaceView
 * through a Live player. The play button toggles by player state: INIT starts, any other state
 * stops, and the start and stop threads each join the other so the two never overlap. Player
 * callbacks and internal events go through sendMessage to mHandler on the main thread, which
 * updates the button text and progress bar; REQUEST_OK makes init recreate the player and start
 * it. Rotation and configuration changes rebind the views and post REQUEST_OK again. Leaving saves
 * the stream type, stops playback if it is running, and polls every 100 ms until the player is
 * back in INIT before finishing.
 */
package com.lorberia.Kindergarten;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.netsdk.HCNetSDK;
import com.lorberia.Kindergarten.exception.NetException;
import com.lorberia.Kindergarten.util.LiveState;
import com.lorberia.Kindergarten.util.MediaPlayerMessageCallback;

import java.util.Map;

public class VideoPlayerActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayerMessageCallback, SurfaceHolder.Callback {
	private LinearLayout ll_menu;
	private LinearLayout ll_back;
	private TextView tv_name;
	/**
	 * Latest start and stop threads; a new one is created only when the previous one of the same
	 * kind has ended.
	 */
	private Thread mStartThread = null;
	private Thread mStopThread = null;
	private Button mPlayBtn = null;
	private Button mPlayBtn2 = null; 

	/**
	 * Replaced by init on every REQUEST_OK, after the previous player is stopped.
	 */
	private Live mLivePlayer = null;
	private SurfaceView mVideoSurface = null;
	private ProgressBar mProgressBar;

	private Handler mHandler = null;
	private String mUrl = null;
	private HCNetSDK mSdk;

	/** Message: starting the playback thread failed */
	protected static final int START_THREAD_FAIL = 1;
	/** Message: initialization of data **/
	protected static final int REQUEST_OK = 2;
	
	private String mUserName;
	private String mPassword;

	/**
	 * Created by bk to poll the player state until it can finish; onDestroy removes that poll.
	 */
	private Handler closeHandler = null;

	private int line = 2;
	private Map<String, String> map = null;
	private String streamType = "1";
	private ImageView iv_rotation;
	/**
	 * 1 after a start or a stream switch and 0 after a stop; bk stops playback only when it is 1.
	 */
	private int isPlay = 0;
	/**
	 * 0 for portrait and 1 for landscape; it decides which way the rotation icon turns the screen.
	 */
	private int protLand = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayeractivity);
		mSdk = HCNetSDK.getInstance();
		// Must be read before findViews, which shows its "vName".
		map = (Map<String, String>) getIntent().getSerializableExtra("map");

		// Persisted by bk, so the last chosen stream type is restored next time, with "1" as the
		// default.
		streamType = getPrivateXml("default_streamType", "streamType", "1");
		findViews();
		initOther();
		
		mUrl = map.get("vID");
		// Posted rather than calling init directly, so the player is created by the handler after
		// onCreate returns.
		sendMessage(REQUEST_OK, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			bk();
			break;
		case R.id.video_surface_1:
			// Tapping the video shows the menu and hides the rotation icon, or the other way
			// round.
			if (ll_menu.getVisibility() == View.VISIBLE) {
				ll_menu.setVisibility(View.GONE);
				iv_rotation.setVisibility(View.VISIBLE);
			} else {
				ll_menu.setVisibility(View.VISIBLE);
				iv_rotation.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_rotation:
			// After the orientation is flipped, the views are rebound and REQUEST_OK recreates the
			// player.
			if (protLand == 0) {
				protLand = 1;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
			} else {
				protLand = 0;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			findViews();
			initOther();
			sendMessage(REQUEST_OK, 0, 0);
			break;
		case R.id.play_btn_1:
			this.onPlayBtn();
			break;
		case R.id.play_btn_2:

			// Switching stream: onPlayBtn stops the running playback, isPlay is set back to 1
			// because the task restarts playback, and the task waits for the stop thread before
			// starting again.
			if ("0".equals(streamType)) {
				streamType = "1";
				mPlayBtn2.setText("切换到清晰");
				this.onPlayBtn();
				isPlay = 1;
				createDialog("正在切换到清晰...");
				new getRealPlayURLAsyncTask().execute();
			} else {
				streamType = "0";
				mPlayBtn2.setText("切换到流畅");
				this.onPlayBtn();
				isPlay = 1;
				createDialog("正在切换到流畅...");
				new getRealPlayURLAsyncTask().execute();
			}

			break;
		default:
			break;
		}
	}

	// 播放点击事件
	private void onPlayBtn() {
		try {
			if (mLivePlayer.GetState() == LiveState.INIT) {
				if (mStartThread != null) {
					if (!mStartThread.isAlive()) {
						startVideo();
					}
				} else {
					startVideo();
				}
			} else {
				if (mStopThread != null) {
					if (!mStopThread.isAlive()) {
						stopVideo();
					}
				} else {
					stopVideo();
				}
			}

			mProgressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}

	}

	private void startVideo() {
		try {
			isPlay = 1;
			mStartThread = new Thread(new Runnable() {
				public void run() {
					try {
						// Waits for a pending stop so the start cannot run while the stop is still
						// in progress.
						if (mStopThread != null) {
							mStopThread.join();
						}
					} catch (InterruptedException e) {

					}

					// Does nothing when the player is already streaming or displaying.
					if (mLivePlayer != null && (mLivePlayer.GetState() == LiveState.STREAM || mLivePlayer.GetState() == LiveState.DISPLAY)) {
					} else {
						try {
							if (mLivePlayer != null
									&& mVideoSurface != null) {
								mLivePlayer.start(mVideoSurface);
							}

						} catch (NetException e) {
							// The failure is reported through the handler so the button and
							// progress bar are updated on the main thread.
							sendMessage(START_THREAD_FAIL, 0, 0);
						}
					}
				}
			}, "StartThread");
			mStartThread.start();
		} catch (Exception e) {

		}

	}
	
	
	private void stopVideo() {
		try {
			isPlay = 0;
			mStopThread = new Thread(new Runnable() {
				public void run() {
					try {
						// Waits for a pending start, so the stop acts on the state the start
						// leaves.
						if (mStopThread != null && mStartThread != null) {
							mStartThread.join();
						}
					} catch (InterruptedException e) {

					}
					if (mLivePlayer.GetState() != LiveState.INIT) {
						mLivePlayer.stop();
					}
				}
			}, "StopThread");
			mStopThread.start();
		} catch (Exception e) {

		}
	}

	/**
	 * Player callbacks may arrive off the main thread; they are forwarded to the handler, which
	 * updates the views.
	 */
	public void onMessageCallback(int messageType, int para0, int para1) {
		sendMessage(messageType, para0, para1);
	}

	private void sendMessage(int msg, int arg1, int arg2) {
		// Creates the handler lazily if none exists yet.
		if (mHandler == null) {
			mHandler = createMessageHandler();
		}

		Message message = Message.obtain();
		message.what = msg;
		message.arg1 = arg1;
		message.arg2 = arg2;
		mHandler.sendMessage(message);
	}

	private Handler createMessageHandler() {
		// Each player message code goes to one of the handlers below; REQUEST_OK triggers init.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10000:
					handleRtspSuccess(msg.arg1);
					break;
				case 10003:
					handleStopSuccess(msg.arg1);
					break;
				case 10002:
					handleDisPlaySuccess(msg.arg1);
					break;
				case START_THREAD_FAIL:
					handleStartThreadFail(msg.arg1);
					break;
				case 10001:
					handleDisplayFail(msg.arg1);
					break;
				case REQUEST_OK:
					init();
					break;
				default:
					break;
				}
			}

			private void handleStartThreadFail(int arg1) {
				mPlayBtn.setText("播放");
				mProgressBar.setVisibility(View.GONE);
			}

			// A display failure stops playback, which leads to the stop message that resets the
			// button.
			private void handleDisplayFail(int arg1) {
				stopVideo();

				return;
			}

			private void handleStopSuccess(int arg1) {
				mPlayBtn.setText("播放");
				mProgressBar.setVisibility(View.GONE);

			}

			private void handleDisPlaySuccess(int arg1) {
				mPlayBtn.setText("停止");
				mProgressBar.setVisibility(View.GONE);

			}

			private void handleRtspSuccess(int arg1) {
				mPlayBtn.setText("停止");
			}
		};

		return handler;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * The playback URL comes from mUrl; after setup, onPlayBtn starts playback when the new player
	 * reports INIT.
	 */
	private void init() {
		try {
			// A player from an earlier start on this screen is stopped before it is replaced.
			if (mLivePlayer != null) {
				mLivePlayer.stop();
			}
			mLivePlayer = new Live(this);
			mLivePlayer.setMessageCallback(this, (byte) 0);

			mUserName = "admin";
			mPassword = "PASSWORD_PLACEHOLDER";

			mLivePlayer.setParam(3, mUrl, mUserName, mPassword);
			this.onPlayBtn();

		} catch (Exception e) {

		}

	}

	/**
	 * Called after every setContentView, because the layout reload replaces every view and
	 * listener.
	 */
	private void findViews() {
		
		iv_rotation = (ImageView) findViewById(R.id.iv_rotation);
		iv_rotation.setOnClickListener(this);
		
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(map.get("vName"));

		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll_menu.setOnClickListener(this);

		mPlayBtn = (Button) findViewById(R.id.play_btn_1);
		mPlayBtn.setOnClickListener(this);

		mPlayBtn2 = (Button) findViewById(R.id.play_btn_2);
		mPlayBtn2.setOnClickListener(this);
		// The label names the stream type the button would switch to, not the current one.
		if ("0".equals(streamType)) {
			mPlayBtn2.setText("切换到流畅");
		} else {
			mPlayBtn2.setText("切换到清晰");
		}

		mVideoSurface = (SurfaceView) findViewById(R.id.video_surface_1);
		mVideoSurface.setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

		mVideoSurface.getHolder().addCallback(this);

	}

	private void initOther() {
		// A new handler replaces the old one; messages already queued still go to the handler they
		// were sent to.
		mHandler = createMessageHandler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback and cancels any pending close poll, so nothing runs after the screen is
		// destroyed.
		if (mLivePlayer != null) {
			mLivePlayer.stop();
		}
		if (closeHandler != null) {
			closeHandler.removeCallbacks(runnable);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// The layout is reloaded and protLand is synced to the real orientation, so the rotation
		// icon flips the right way.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.videoplayeractivity);
			protLand = 0;
		}
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.videoplayeractivity);
			protLand = 1;
		}

		findViews();
		initOther();

		// The player is recreated so it draws on the newly inflated surface.
		sendMessage(REQUEST_OK, 0, 0);
	}

	class loginAsyncTask extends AsyncTask<Void, Void, Void> {

		private boolean b = false;

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("login :" + b);
			if (b) {
				new getRealPlayURLAsyncTask().execute();
			}
		}
	}

	/**
	 * In the background it waits for the stop thread, then on the main thread it closes the switch
	 * dialog and restarts playback.
	 */
	class getRealPlayURLAsyncTask extends AsyncTask<Void, Void, Void> {

		private boolean b = false;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (mStopThread != null) {
					mStopThread.join();
				}
			} catch (InterruptedException e) {

			}
			// The result is true whenever a URL is set.
			b = mUrl != null;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}

			System.out.println("getRealPlayURL :" + b);
			// The INIT check keeps onPlayBtn from stopping a player that is already running.
			if (b && mLivePlayer.GetState() == LiveState.INIT) {
				onPlayBtn();
			}
		}
	}

	class getLineListAsyncTask extends AsyncTask<Void, Void, Void> {

		private boolean b = false;

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {

		switch (kCode) {
		
		case KeyEvent.KEYCODE_BACK:
			// After bk runs, the key event is still passed on to super.
			bk();
			break;

		default:
			break;
		}
		return super.onKeyDown(kCode, kEvent);
	}

	/**
	 * Leaving the screen: the stream type is saved, playback is stopped if it was running, and the
	 * screen closes once the player is idle.
	 */
	private void bk() {
		setPrivateXml("default_streamType", "streamType", streamType);
		if (isPlay == 1) {
			this.onPlayBtn();
		}
		closeHandler = new Handler();
		// The first check runs after 100 ms.
		closeHandler.postDelayed(runnable, 100);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Finishes once the player is back in INIT, otherwise checks again in 100 ms; a stop
			// taking 250 ms finishes on the third check.
			if (mLivePlayer.GetState() == LiveState.INIT) {
				closeHandler.removeCallbacks(this);
				finish();
				return;
			}
			closeHandler.postDelayed(runnable, 100);
		}
	};

}

/*
 * Lists the current account's queued posts from the New_Queue_table SQLite table in a swipe list
 * and lets the user resend or delete them. onCreate reads the account uid, creates the shared
 * mRecentDatas list and binds the views. bindEvent builds the QueueAdapter over that list with the
 * handler, then loadData fills it from the database. The handler deletes the row at position arg1
 * and reloads on message 1, and resends that one item on message 2. The send-all button resends
 * every item that qualifies, and a MyReceiver_Action_refresh broadcast reloads the list.
 */
package com.lorberia.Kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorberia.Kindergarten.adapter.QueueAdapter;
import com.lorberia.Kindergarten.bean.QueueItem;
import com.lorberia.Kindergarten.swipelistview.BaseSwipeListViewListener;
import com.lorberia.Kindergarten.swipelistview.SwipeListView;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.UploadingPic;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;

public class QueueActivity extends BaseActivity implements
		View.OnClickListener {

	private SwipeListView mRecentListView;
	private QueueAdapter mAdapter;
	/**
	 * Shared by reference with QueueAdapter, so loadData clears and refills this same instance;
	 * assigning a new list here would not reach the adapter.
	 */
	private LinkedList<QueueItem> mRecentDatas;
	/**
	 * Account uid read once in onCreate with an empty default; loadData selects only rows whose
	 * fromUser equals it.
	 */
	private String uid;
	private LinearLayout _back;
	private LinearLayout ll_all_sub;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queueactivity);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregisterReceiver throws for a receiver that was never registered.
		registerBoradcastReceiver();

		uid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid",
				"");
		// Must exist before bindEvent runs, because bindEvent hands this list to the adapter and
		// then calls loadData.
		mRecentDatas = new LinkedList<QueueItem>();

		bindEvent();

	}

	/**
	 * Passed to QueueAdapter in bindEvent. msg.arg1 is a position in mRecentDatas, and an
	 * out-of-range position throws inside the try, so that message has no effect.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			QueueItem qi;
			switch (msg.what) {
			case 1:
				try {
					SQLiteDatabase sql = openOrCreateDatabase("kindergarten",
							MODE_PRIVATE, null);
					// The row is deleted by its LocateID rather than by list position, so the
					// delete targets that record in the table.
					qi = mRecentDatas.get(msg.arg1);
					sql.execSQL("delete from New_Queue_table where LocateID=?",
							new Object[] { qi.getLocateID() });
					sql.close();
					// Rebuilds the list from the table so positions match the database again after
					// the delete.
					loadData();
				} catch (Exception e) {
				}
				break;
			case 2:
				try {
					int flag = 1;// 1 正常 0 禁止
					qi = mRecentDatas.get(msg.arg1);
					// Items whose sendState is 2 are not resent.
					if (qi.getSendState() == 2) {
					} else {
						// Upload is blocked only when the stored g_code is "0" and
						// getConnectivityManagerType returns anything other than 0. A missing
						// g_code defaults to "1", which lets the upload go ahead.
						if ("0".equals(getPrivateXml("G_state", "g_code", "1"))) {
							if (ServiceUtil.getConnectivityManagerType(
									QueueActivity.this) != 0) {
								flag = 0;
								Toast.makeText(QueueActivity.this,
										"请在流量设置中开启2/3上传", Toast.LENGTH_SHORT)
										.show();
							}
						}

						if (flag == 1) {

							HashMap<String, String> mMap = new HashMap<String, String>();
							mMap.put("uploadFileExtName", "");
							// Only content is URL-encoded as UTF-8; the other fields go into the
							// map unchanged, and uploadFileExtName is left empty.
							mMap.put("content", URLEncoder.encode(
									qi.getContent(), "utf-8"));
							mMap.put("fromUser", qi.getFromUser());
							mMap.put("receiverUser", qi.getReceiverUser());
							mMap.put("circleId", qi.getCircleId());
							mMap.put("publicLevel",
									String.valueOf(qi.getPublicLevel()));
							mMap.put("source", "Android");
							mMap.put("startTime", qi.getStartTime());

							UploadingPic mUploading = new UploadingPic();
							// Each item gets its own new UploadingPic instance, given the
							// activity, the row's LocateID and the field map.
							mUploading.execute(QueueActivity.this,
									qi.getLocateID(), mMap);
						}
					}
				} catch (Exception e) {

				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void bindEvent() {

		_back = (LinearLayout) findViewById(R.id._back);
		_back.setOnClickListener(this);
		ll_all_sub = (LinearLayout) findViewById(R.id.ll_all_sub);
		ll_all_sub.setOnClickListener(this);

		mRecentListView = (SwipeListView) findViewById(R.id.recent_listview);

		mRecentListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
			}

			@Override
			public void onStartClose(int position, boolean right) {
			}

			@Override
			public void onClickFrontView(int position) {
				QueueItem qi = (QueueItem) mAdapter.getItem(position);
			}

			@Override
			public void onClickBackView(int position) {
				mRecentListView.closeOpenedItems();
			}

			// Positions arrive sorted from highest to lowest, so removing them in order keeps the
			// lower indexes valid: for [5, 2], removing 5 first leaves item 2 where it was.
			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				for (int position : reverseSortedPositions) {
					mAdapter.remove(position);
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		mAdapter = new QueueAdapter(QueueActivity.this, mRecentDatas,
				mRecentListView, handler);
		mRecentListView.setAdapter(mAdapter);

		loadData();
	}

	/**
	 * Clears the list and rebuilds it from every New_Queue_table row whose fromUser equals uid,
	 * then notifies the adapter. It is called from bindEvent after the adapter exists, from the
	 * handler and from the broadcast receiver. Any exception is caught and ends the rebuild early.
	 */
	private void loadData() {
		try {
			mRecentDatas.clear();
			SQLiteDatabase sql = this.openOrCreateDatabase("kindergarten",
					MODE_PRIVATE, null);

			Cursor cursor = sql
					.rawQuery(
							"select * from New_Queue_table where fromUser=?",
							new String[] { uid });
			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					QueueItem mQueueItem = new QueueItem(
							cursor.getInt(cursor.getColumnIndex("LocateID")),
							cursor.getString(cursor.getColumnIndex("content")),
							cursor.getString(cursor
									.getColumnIndex("fromUser")), cursor
									.getString(cursor
											.getColumnIndex("receiverUser")),
							cursor.getInt(cursor.getColumnIndex("publicLevel")),
							cursor.getString(cursor.getColumnIndex("circleId")),
							cursor.getInt(cursor.getColumnIndex("sendState")),
							cursor.getString(cursor.getColumnIndex("startTime")));
					mRecentDatas.add(mQueueItem);
				}
			}
			mAdapter.notifyDataSetChanged();
			cursor.close();
			sql.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id._back:
			finish();
			break;
		case R.id.ll_all_sub:
			try {
				int flag = 1;// 1 正常 0 禁止
				// Same g_code and connection check as the single-item resend; when it blocks,
				// nothing in the list is sent.
				if ("0".equals(getPrivateXml("G_state", "g_code", "1"))) {
					if (ServiceUtil.getConnectivityManagerType(QueueActivity.this) != 0) {
						flag = 0;
						Toast.makeText(QueueActivity.this, "请在流量设置中开启2/3上传",
								Toast.LENGTH_SHORT).show();
					}
				}

				if (flag == 1) {
					// Walks the whole list and starts one upload per item whose sendState is not
					// 2.
					for (QueueItem qi : mRecentDatas) {
						if (qi.getSendState() == 2) {

						} else {
							HashMap<String, String> mMap = new HashMap<String, String>();
							mMap.put("uploadFileExtName", "");
							mMap.put("content",
									URLEncoder.encode(qi.getContent(), "utf-8"));
							mMap.put("fromUser", qi.getFromUser());
							mMap.put("receiverUser", qi.getReceiverUser());
							mMap.put("circleId", qi.getCircleId());
							mMap.put("publicLevel",
									String.valueOf(qi.getPublicLevel()));
							mMap.put("source", "Android");
							mMap.put("startTime", qi.getStartTime());

							UploadingPic mUploading = new UploadingPic();
							mUploading.execute(QueueActivity.this,
									qi.getLocateID(), mMap);
						}
					}
				}
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the list whenever a broadcast with action MyReceiver_Action_refresh arrives between
	 * onCreate and onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("MyReceiver_Action_refresh")) {
				loadData();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("MyReceiver_Action_refresh");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 取消广播注册
		unregisterReceiver(mBroadcastReceiver);
	}

}

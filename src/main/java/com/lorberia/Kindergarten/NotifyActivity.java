/*
 * Shows two paged lists of notices, each an XListView inside a ViewPager. Page 0 asks for
 * noticeType 1 and page 1 asks for noticeType 2. onCreate builds both lists and loads page 0.
 * Choosing a page by swipe or by the two header tabs loads it only while its list is empty.
 * getNotice sends an HTTP GET through ApiClient and fills the list of the page that asked for it.
 * Each list's wrapped MyBaseAdapter keeps its own page counter: 1 replaces the rows and higher
 * values append. LoadDataThread and the Handler form a second path that posts parsed replies as
 * Messages keyed by page.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.adapter.MyBaseAdapter;
import com.lorberia.Kindergarten.adapter.NotifyAdapter;
import com.lorberia.Kindergarten.adapter.ViewPageAdapter;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.extend.StatusCode;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.JsonToListMap;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;
import com.lorberia.Kindergarten.widget.dulistview.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "NotifyActivity";
	private LinearLayout settings_back;
	private TextView notify_school;
	private TextView notify_system;
	private ViewPager notify_vPager;
	private List<View> mListViews;
	private ViewPageAdapter adapter;
	private LinearLayout notify_root;
	private List<Map<String, String>> mList;
	private ProgressBar progressBar;
	/**
	 * whichPage is the selected page, and onRefresh, onLoadMore and onItemClick act on its list.
	 * onPageSelected keeps it up to date.
	 */
	private int whichPage = 0;
	
	private String uid="0";
	/**
	 * noticeType is shared by getNotice and LoadDataThread, and each call overwrites it from the
	 * page index.
	 */
	private int noticeType = 1;
	private int pageIndex = 1;
	private int pageSize = 20;
	
	/**
	 * Created while the activity is constructed, so messages are handled on the main thread. what
	 * carries the index of the page whose list takes the reply, and -1 means failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressBar.setVisibility(ProgressBar.GONE); 
			int what = msg.what;
			if(-1 != what){
				JSONObject jObj = (JSONObject) msg.obj;
				List<Map<String, String>> mCurrentList = JsonToListMap
						.getListMapNotity(jObj);
				XListView xlistView = (XListView) mListViews.get(what);
				HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) xlistView
						.getAdapter();
				MyBaseAdapter baseAdapter = (MyBaseAdapter) listAdapter
						.getWrappedAdapter();
				// This local counter belongs to the adapter and hides the field of the same name.
				// A value of 1, as after onRefresh, clears the old rows, while 2 or more adds the
				// new rows after them.
				int pageIndex = baseAdapter.getCurrentIndex();
				List<Map<String, String>> mList = baseAdapter.getCurrentList();
				if (pageIndex == 1) {
					mList.clear();
				}
				mList.addAll(mList.size(), mCurrentList);
				baseAdapter.notifyDataSetChanged();
				onLoad(xlistView);
			}else{
				Toast.makeText(NotifyActivity.this, "数据获取失败...", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifyactivity);
		uid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		init();
		initView();
		// Only the first page loads at startup; the second loads the first time it is selected.
		getNotice(whichPage);
	}

	private void init() {
		settings_back = (LinearLayout) findViewById(R.id.settings_back);
		settings_back.setOnClickListener(this);
		notify_school = (TextView) findViewById(R.id.notify_school);
		notify_school.setOnClickListener(this);
		notify_system = (TextView) findViewById(R.id.notify_system);
		notify_system.setOnClickListener(this);
		mListViews = new ArrayList<View>();
		adapter = new ViewPageAdapter(mListViews);
		notify_vPager = (ViewPager) findViewById(R.id.notify_vPager);
		notify_vPager.setOnPageChangeListener(this);
		notify_vPager.setAdapter(adapter);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1); 
		
		notify_root = (LinearLayout) findViewById(R.id.notify_root);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.activity_in2);
		notify_root.startAnimation(animation);

	}

	private void initView() {
		// Exactly two lists are built, at indexes 0 and 1, matching the two tabs and the whichPage
		// values.
		for (int i = 0; i < 2; i++) {
			List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
			NotifyAdapter adapter = new NotifyAdapter(NotifyActivity.this,
					mList);
			XListView xlistView = new XListView(NotifyActivity.this);
			xlistView.setDivider(null);
			xlistView.setDividerHeight(0);
			// Pull gestures start disabled, and onLoad disables them again after each load.
			xlistView.setPullLoadEnable(false);
			xlistView.setPullRefreshEnable(false);
			xlistView.setFooterDividersEnabled(false);
			xlistView.setXListViewListener(this);
			xlistView.setOnItemClickListener(this);
			xlistView.setAdapter(adapter);
			mListViews.add(xlistView);
		}
		// The pager was given mListViews while it was still empty in init, so its adapter field
		// must be told the two lists were added. The loop's local adapter hides that field.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_back:
			finish();
			break;
		case R.id.notify_school:
			onclickSlideTopStyle(0);
			break;
		case R.id.notify_system:
			onclickSlideTopStyle(1);
			break;

		}
	}

	/**
	 * Styles the two tabs and moves the pager; num values other than 0 and 1 change nothing.
	 * Moving the pager to a new page calls onPageSelected, which calls this again with the same
	 * value.
	 */
	private void onclickSlideTopStyle(int num) {
		if (num == 0) {
			notify_school.setTextColor(getResources().getColor(
					R.color.top_checked_color));
			notify_system.setTextColor(getResources().getColor(
					R.color.top_unchecked_color));
			notify_school.setBackgroundResource(R.drawable.btn_qie1);
			notify_system.setBackgroundResource(R.drawable.btn_qie3);

			notify_vPager.setCurrentItem(num);
		} else if (num == 1) {
			notify_school.setTextColor(getResources().getColor(
					R.color.top_unchecked_color));
			notify_system.setTextColor(getResources().getColor(
					R.color.top_checked_color));
			notify_school.setBackgroundResource(R.drawable.btn_qie4);
			notify_system.setBackgroundResource(R.drawable.btn_qie6);

			notify_vPager.setCurrentItem(num);
		}
	}

	@Override
	public void onRefresh() {
		XListView xlistView = (XListView) mListViews.get(whichPage);
		HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) xlistView
				.getAdapter();
		MyBaseAdapter baseAdapter = (MyBaseAdapter) listAdapter
				.getWrappedAdapter();
		// Setting the counter back to 1 makes the next reply replace the list instead of adding to
		// it.
		baseAdapter.setCurrentIndex(1);
		getNotice(whichPage);
	}

	@Override
	public void onLoadMore() {
		XListView xlistView = (XListView) mListViews.get(whichPage);
		HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) xlistView
				.getAdapter();
		MyBaseAdapter baseAdapter = (MyBaseAdapter) listAdapter
				.getWrappedAdapter();
		// Counter 2 becomes 3, and the reply to that request is added after the existing rows.
		int pageIndex = baseAdapter.getCurrentIndex() + 1;
		baseAdapter.setCurrentIndex(pageIndex);
		getNotice(whichPage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		XListView xlistView = (XListView) mListViews.get(whichPage);
		HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) xlistView
				.getAdapter();
		MyBaseAdapter baseAdapter = (MyBaseAdapter) listAdapter
				.getWrappedAdapter();
		List<Map<String, String>> mList = baseAdapter.getCurrentList();
		// position counts the XListView header row, so position 1 is the first data row at index
		// 0.
		Map<String, String> mMap = mList.get(position-1);
		Intent intent = new Intent(NotifyActivity.this,
				NotifyDetailActivity.class);
		intent.putExtra("mMap", (Serializable) mMap);
		startActivity(intent);
	}

	private void onLoad(XListView xlistView) {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		xlistView.setFooterDividersEnabled(false);
		// The refresh label shows the local time formatted as year, month, day, hour and minute.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		xlistView.setRefreshTime("刚刚" + date);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// whichPage is set before loading so that later refresh, load-more and item clicks go to
		// this page.
		whichPage = arg0;
		onclickSlideTopStyle(whichPage);
		XListView xlistView = (XListView) mListViews.get(arg0);
		HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) xlistView
				.getAdapter();
		MyBaseAdapter baseAdapter = (MyBaseAdapter) listAdapter
				.getWrappedAdapter();
		mList = baseAdapter.getCurrentList();
		// A page that already has rows is not fetched again when it is selected again, and the
		// progress bar shows only when a fetch starts.
		if (mList.size() == 0) {
			progressBar.setVisibility(ProgressBar.VISIBLE); 
			getNotice(arg0);
		}
	}
	
	/**
	 * which is final so the callback can use it. The reply fills the list of the page that made
	 * the request, even if the user has since switched pages.
	 */
	private void getNotice(final int which){
		RequestParams params = new RequestParams();
		if(which == 0){
			noticeType = 1;
		}else{
			noticeType = 2;
		}
		params.put("uid",uid);
		params.put("noticeType", noticeType);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		Log.e(TAG, "notie params:"+params.toString());
		ApiClient.get("getNotice", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				progressBar.setVisibility(ProgressBar.GONE);
				String result = new String(arg2);
				Log.e(TAG, "getNotice:"+result);
				// An empty body only hides the progress bar; the list and the user are left as
				// they were.
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject jobj = new JSONObject(result);
						// A non-1 state or a JSON error leaves the list unchanged and is reported.
						if ((StatusCode.SUCCEED == jobj.getInt("state"))) {
							List<Map<String, String>> mCurrentList = JsonToListMap
									.getListMapNotity(jobj);
							XListView xlistView = (XListView) mListViews.get(which);
							HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) xlistView
									.getAdapter();
							MyBaseAdapter baseAdapter = (MyBaseAdapter) listAdapter
									.getWrappedAdapter();
							int pageIndex = baseAdapter.getCurrentIndex();
							List<Map<String, String>> mList = baseAdapter.getCurrentList();
							if (pageIndex == 1) {
								mList.clear();
							}
							mList.addAll(mList.size(), mCurrentList);
							baseAdapter.notifyDataSetChanged();
							onLoad(xlistView);
						} else {
							Toast.makeText(NotifyActivity.this, "数据获取失败...", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(NotifyActivity.this, "数据获取失败...", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Network or HTTP failures hide the progress bar and show the same toast as a bad
				// state.
				progressBar.setVisibility(ProgressBar.GONE);
				Toast.makeText(NotifyActivity.this, "数据获取失败...", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Makes a blocking web-service call, so it has to run off the main thread. It hands its
	 * outcome to the handler as a Message instead of touching views.
	 */
	class LoadDataThread implements Runnable {
		private int which;

		public LoadDataThread(int which) {
			this.which = which;
		}

		@Override
		public void run() {
			String result = "";
			try {
				List<String> paramList = new ArrayList<String>();
				if (which == 0) {
					noticeType = 1;
				} else {
					noticeType = 2;
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", uid);
				jsonObject.put("noticeType", noticeType);
				jsonObject.put("pageIndex", pageIndex);
				jsonObject.put("pageSize", pageSize);
				paramList.add(jsonObject.toString());
				String strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl,
						ParameterUtil.webWs_userInfo, "getNotice", paramList,
						NotifyActivity.this);
				result = JsonFormater.divisionStr(strResult);
				JSONObject jobj = new JSONObject(result);
				if ((StatusCode.SUCCEED == jobj.getInt("state"))) {
					Message message = Message.obtain();
					// what carries the page index so the handler fills the matching list.
					message.what = which;
					message.obj = jobj;
					handler.sendMessage(message);
				}else{
					Message message = Message.obtain();
					message.what = -1;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				// Any exception, including a reply that cannot be parsed, is sent as -1 so the
				// handler shows the failure toast.
				e.printStackTrace();
				Message message = Message.obtain();
				message.what = -1;
				handler.sendMessage(message);
			} finally {
				SystemOut.println("result " + result);
			}
		}

	}

}

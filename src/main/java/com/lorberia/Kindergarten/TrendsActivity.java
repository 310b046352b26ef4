/*
 * Shows three paged feeds of trend entries, one per tab, and each tab has its own list, adapter,
 * XListView, page counter and cache key. The string dataType ("0", "1" or "2") picks the tab's
 * objects through the getter helpers. When the screen opens, or an empty tab is chosen, the tab is
 * first filled from cached JSON in private prefs. LoadAsyncTask then fetches a page from the web
 * service: page 1 replaces the list and the cache, and later pages are appended. Tapping an item
 * opens a bottom popup that leads to messaging or to photo detail. A detail result or a broadcast
 * refreshes the current tab.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberia.Kindergarten.adapter.TrendsAdapter;
import com.lorberia.Kindergarten.bean.PhotoBean;
import com.lorberia.Kindergarten.bean.TrendsBean;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;
import com.lorberia.Kindergarten.widget.dulistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TrendsActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener {
	
	/**
	 * Request code for the PhotoDetailActivity launch; onActivityResult refreshes only when this
	 * code comes back with RESULT_OK.
	 */
	public static final int REQUESTCODE = 1;
	
    private String userid = "",userName="";
    /**
     * Page counters, one per tab, starting at 1; onRefresh resets and onLoadMore increments only
     * the counter of the current tab.
     */
    private int pageIndex1 = 1;
    private int pageIndex2 = 1;
    private int pageIndex3 = 1;   
    /**
     * Current tab key, also sent to the server as dataType; any other value makes the getters fall
     * back to the first tab's objects.
     */
    private String dataType = "0"; //0 1 2
    /**
     * Read from the account prefs in onCreate and handed to each adapter when it is built.
     */
    private String refreshCount;
    private TrendsAdapter adapter1;
    private TrendsAdapter adapter2;
    private TrendsAdapter adapter3;
    /**
     * Backing lists are shared with the adapters by reference, so changing a list and then calling
     * notifyDataSetChanged updates its view.
     */
    private List<Map<String, String>> mList1;
    private List<Map<String, String>> mList2;
    private List<Map<String, String>> mList3;
    private LinearLayout iv_back;
    private TextView trend_title1,trend_title2,trend_title3;
    private LinearLayout trend_root;
    private XListView trend_xlistview1,trend_xlistview2,trend_xlistview3;
    
    
    /**
     * Taken from the launch intent; the value "1" makes bk start KindergartenActivity before
     * finishing.
     */
    private String sourceType=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trendsactivity);
        // Registered here and unregistered in onDestroy, so a refresh broadcast only reaches a
        // live screen.
        registerBoradcastReceiver();
        userid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"uid", "");
        refreshCount = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"refreshCount", "");
        // init must run before loadLocalData, because the lists and adapters it fills are created
        // there.
        init();
        
        // Cached entries show at once; when LoadAsyncTask returns page 1 it clears them and puts
        // the fresh page in their place.
        loadLocalData();
        loadData(dataType);
    }

    private void init() {
    	sourceType = getIntent().getStringExtra("sourceType");
    	
        mList1 = new ArrayList<Map<String, String>>();
        mList2 = new ArrayList<Map<String, String>>();
        mList3 = new ArrayList<Map<String, String>>();
        
    	adapter1 = new TrendsAdapter(this, mList1,userName,userid,refreshCount);
        trend_xlistview1 = (XListView) findViewById(R.id.trends_xlistview1);
        // A cache color hint of 0 (transparent) keeps list rows from showing a solid fill while
        // scrolling.
        trend_xlistview1.setCacheColorHint(0);
        // Enables the pull-up footer, which calls onLoadMore.
        trend_xlistview1.setPullLoadEnable(true);
        trend_xlistview1.setXListViewListener(this);
        trend_xlistview1.setAdapter(adapter1);
        trend_xlistview1.setOnItemClickListener(this);
        
    	adapter2 = new TrendsAdapter(this, mList2,userName,userid,refreshCount);
        trend_xlistview2 = (XListView) findViewById(R.id.trends_xlistview2);
        trend_xlistview2.setCacheColorHint(0);
        trend_xlistview2.setPullLoadEnable(true);
        trend_xlistview2.setXListViewListener(this);
        trend_xlistview2.setAdapter(adapter2);
        trend_xlistview2.setOnItemClickListener(this);
        
    	adapter3 = new TrendsAdapter(this, mList3,userName,userid,refreshCount);
        trend_xlistview3 = (XListView) findViewById(R.id.trends_xlistview3);
        trend_xlistview3.setCacheColorHint(0);
        trend_xlistview3.setPullLoadEnable(true);
        trend_xlistview3.setXListViewListener(this);
        trend_xlistview3.setAdapter(adapter3);
        trend_xlistview3.setOnItemClickListener(this);
        
        iv_back=(LinearLayout) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        
        trend_title1 = (TextView) findViewById(R.id.trend_title1);
        trend_title1.setOnClickListener(this);
        trend_title2 = (TextView) findViewById(R.id.trend_title2);
        trend_title2.setOnClickListener(this);
        trend_title3 = (TextView) findViewById(R.id.trend_title3);
        trend_title3.setOnClickListener(this);
        
        trend_root = (LinearLayout) findViewById(R.id.trend_root);
        trend_root.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_in2));
        
    }

	/**
	 * Reads the cached JSON for the current tab from the "trendslocallist" prefs under the key
	 * from getTrendslocal. The default "0" is one character long, so the length > 10 test skips
	 * parsing when nothing is cached. Parsed entries go in at index 0. The progress dialog is
	 * dismissed here after a parse, or by LoadAsyncTask.onPostExecute.
	 */
	private void loadLocalData() {
		createDialog("请稍后...");
    	String result = getPrivateXml("trendslocallist",getTrendslocal(dataType),"0");
    	if (result.length() > 10) {
    		try {
    			JSONObject jobj = new JSONObject(result);
    			System.out.println(jobj);
    			
				getmList(dataType).addAll(0,JsonFormater.trendsJsonToList(jobj.toString()));
				getAdapter(dataType).notifyDataSetChanged();
				
				dialog.dismiss();
    		} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    @Override
	public void onClick(View v) {
		// Switching tabs restyles the header and sets dataType. A load starts only when that tab's
		// list is empty, so a tab visited before keeps its entries and page index.
		switch (v.getId()) {
		case R.id.iv_back:
			bk();
			break;
		case R.id.trend_title1:
			onclickSlideTopStyle(1);
			// dataType must be set before loadLocalData, which reads the field rather than taking
			// a parameter.
			dataType = "0";
			if (getmList(dataType).size() == 0) {
				loadLocalData();
	    		loadData(dataType);
			}
			break;
		case R.id.trend_title2:
			onclickSlideTopStyle(2);
			dataType = "1";
			if (getmList(dataType).size() == 0) {
				loadLocalData();
	    		loadData(dataType);
			}
			break;
		case R.id.trend_title3:
			onclickSlideTopStyle(3);
			dataType = "2";
			if (getmList(dataType).size() == 0) {
				loadLocalData();
	    		loadData(dataType);
			}
			break;
		default:
			break;
		}
	}
    
    /**
     * Resets all three titles to the unchecked color and hides all three lists, then highlights
     * one. num 2, for example, shows list 2 and uses backgrounds btn_qie4/btn_qie5/btn_qie3; a num
     * outside 1..3 leaves every list hidden.
     */
    private void onclickSlideTopStyle(int num) {
		
		trend_title1.setTextColor(getResources().getColor(R.color.top_unchecked_color));
		trend_title2.setTextColor(getResources().getColor(R.color.top_unchecked_color));
		trend_title3.setTextColor(getResources().getColor(R.color.top_unchecked_color));
		
		trend_xlistview1.setVisibility(View.GONE);
		trend_xlistview2.setVisibility(View.GONE);
		trend_xlistview3.setVisibility(View.GONE);
		
		if (num == 1) {
			trend_title1.setTextColor(getResources().getColor(R.color.top_checked_color));
			trend_xlistview1.setVisibility(View.VISIBLE);
			trend_title1.setBackgroundResource(R.drawable.btn_qie1);
			trend_title2.setBackgroundResource(R.drawable.btn_qie2);
			trend_title3.setBackgroundResource(R.drawable.btn_qie3);
		} else if (num == 2) {
			trend_title2.setTextColor(getResources().getColor(R.color.top_checked_color));
			trend_xlistview2.setVisibility(View.VISIBLE);
			trend_title1.setBackgroundResource(R.drawable.btn_qie4);
			trend_title2.setBackgroundResource(R.drawable.btn_qie5);
			trend_title3.setBackgroundResource(R.drawable.btn_qie3);
		} else if (num == 3) {
			trend_title3.setTextColor(getResources().getColor(R.color.top_checked_color));
			trend_xlistview3.setVisibility(View.VISIBLE);
			trend_title1.setBackgroundResource(R.drawable.btn_qie4);
			trend_title2.setBackgroundResource(R.drawable.btn_qie2);
			trend_title3.setBackgroundResource(R.drawable.btn_qie6);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is one higher than the list index, so position 1 maps to item 0.
		Map<String, String> mMap = getmList(dataType).get(position - 1);
		// Types "3" or "2" written by another user open the message popup; types "1" or "4" open
		// the detail popup. Any other case, such as the user's own type "2" entry, does nothing.
		if ((mMap.get(TrendsBean.key_iDataType).equals("3") || mMap.get(TrendsBean.key_iDataType).equals("2"))
				&& !mMap.get(TrendsBean.key_iAuthorID).equals(userid)) {
			dialogLeaveClick(mMap);
		} else if (mMap.get(TrendsBean.key_iDataType).equals("1")
				|| mMap.get(TrendsBean.key_iDataType).equals("4")) {
			dialogDetailClick(mMap);
		}
	}
    
	@Override
	public void onRefresh() {
		// Resetting the current tab's page to 1 makes onPostExecute clear the list and makes the
		// task rewrite the cache.
		if ("0".equals(dataType)) {
			pageIndex1 = 1;
		} else if ("1".equals(dataType)) {
			pageIndex2 = 1;
		} else if ("2".equals(dataType)) {
			pageIndex3 = 1;
		}
		setPrivateXml("localtrendsxml", "pageone", "");
		loadData(dataType);
	}

	@Override
	public void onLoadMore() {
		// For example, pageIndex2 going from 1 to 2 requests page 2, and its results are appended
		// after the existing items.
		if ("0".equals(dataType)) {
			pageIndex1++;
		} else if ("1".equals(dataType)) {
			pageIndex2++;
		} else if ("2".equals(dataType)) {
			pageIndex3++;
		}
		loadData(dataType);

	}
	/**
	 * Each call starts a new task that keeps the tab key passed in, so a late result still goes to
	 * the tab that asked for it.
	 */
	private void loadData(String dataType) {
		new LoadAsyncTask(dataType).execute();
	}
	
	/**
	 * Ends both the refresh and the load-more indicators and labels the refresh time with the
	 * current local time.
	 */
	private void onLoad(String dataType) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		
		getXlistView(dataType).stopRefresh();
		getXlistView(dataType).stopLoadMore();
		getXlistView(dataType).setRefreshTime("刚刚"+date);
	}
	
	/**
	 * Fetches one page off the main thread, then merges it into the tab's list on the main thread.
	 */
	class LoadAsyncTask extends  AsyncTask<Void, Void, List<Map<String,String>>> {
		/**
		 * Shadows the activity's field, so switching tabs after launch does not redirect this
		 * result.
		 */
		private String dataType;
		public LoadAsyncTask(String dataType){
			this.dataType = dataType;
		}

		@Override
		protected List<Map<String,String>> doInBackground(Void... params) {
			String result = null;
			List<Map<String, String>> mList = null;
	        try {
	            List<String> paramList = new ArrayList<String>();
	            JSONObject jsonObject = new JSONObject();
	            jsonObject.put("uid",userid);
	            jsonObject.put("dataType", dataType);
	            // The page index is read in the background, at the time of the request.
	            jsonObject.put("pageIndex", Integer.toString(getPageIndex(dataType)));
	            jsonObject.put("pageSize", "20");
	            // The service gets a single parameter, the JSON text holding uid, dataType,
	            // pageIndex and a fixed pageSize of 20.
	            paramList.add(jsonObject.toString());
	            String strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl, ParameterUtil.webWs_userInfo, "version1GetTrendsByType", paramList, TrendsActivity.this);
	            result = JsonFormater.divisionStr(strResult);
	            // Only page 1 is cached, which is what loadLocalData restores on the next open.
	            if (getPageIndex(dataType) == 1 && result != null) {
	            	setPrivateXml("trendslocallist",getTrendslocal(dataType), result.toString());
				}
	            
	            mList = JsonFormater.trendsJsonToList(result);
	        } catch (Exception e) {
	            // Any exception returns null, because mList is assigned only as the last step;
	            // onPostExecute treats null as a failure.
	            return mList;
	        } finally {
	            SystemOut.println("result " + result);
	        }
	        return mList;
		}
		
		
		@Override
		protected void onPostExecute(List<Map<String,String>> result) {
			super.onPostExecute(result);
			// Closes the dialog opened by createDialog in loadLocalData, on success and on
			// failure.
			if (dialog != null) {
	        	dialog.dismiss();
			}
	        if (result != null) {
	        	// Page 1 clears the list first, dropping cached or old entries before the fresh
	        	// ones go in.
	        	if (getPageIndex(dataType) == 1) {
					getmList(dataType).clear();
				}
	        	// Both branches append: with 20 items already shown, page 2 is inserted at index
	        	// 20.
	        	if (getmList(dataType).isEmpty()) {
					getmList(dataType).addAll(0, result);
				} else {
					getmList(dataType).addAll(getmList(dataType).size(), result);
				}
			} else {
	            // The failure toast appears only when JsonFormater.ERROR_STATE_VALUE is 1;
	            // otherwise a failed load is silent.
	            if (JsonFormater.ERROR_STATE_VALUE == 1) {
            			Toast.makeText(TrendsActivity.this, "数据获取失败...", Toast.LENGTH_SHORT).show();
				}
			}
	        // The adapter is notified and the indicators are stopped even after a failure, so the
	        // pull spinners always end.
	        getAdapter(dataType).notifyDataSetChanged();
			onLoad(dataType);
		}
		
	}
	
	/**
	 * Inflates a popup with the full width at the bottom of trend_root. The listener object that
	 * is built next is kept only by its buttons.
	 */
	private void dialogLeaveClick(Map<String, String> mMap) {
		View contentView = LayoutInflater.from(TrendsActivity.this).inflate(R.layout.dialog_trends_leave_click, null);
		PopupWindow popupLastDay = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupLastDay.setAnimationStyle(R.style.AnimationTranslate);
		popupLastDay.setOutsideTouchable(true);
		popupLastDay.setFocusable(true);
		popupLastDay.showAtLocation(trend_root, Gravity.BOTTOM, 0, 0);
		popupLastDay.update();
		new dialogLeaveClick(popupLastDay, contentView, mMap);
	}

	/**
	 * Either button dismisses the popup. The leave button first opens MyFriendsSendMsgActivity
	 * with type "0" and the author's id and name from the entry.
	 */
	class dialogLeaveClick implements View.OnClickListener{
		private PopupWindow popupLastDay;
		private Button btn_leave;
		private Button main_bt_close;
		private Map<String, String> mMap;
		public dialogLeaveClick(PopupWindow popupLastDay,View contentView,Map<String, String> mMap){
			this.popupLastDay = popupLastDay;
			this.mMap = mMap;
			btn_leave = (Button) contentView.findViewById(R.id.btn_leave);
			btn_leave.setOnClickListener(this);
			main_bt_close = (Button) contentView.findViewById(R.id.main_bt_close);
			main_bt_close.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_leave:
				Intent intent = new Intent(TrendsActivity.this, MyFriendsSendMsgActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("opUid", mMap.get(TrendsBean.key_AuthorID));
				intent.putExtra("niCheng", mMap.get(TrendsBean.key_AuthorName));
				startActivity(intent);
				break;
			case R.id.main_bt_close:
				
				break;
			default:
				break;
			}
            popupLastDay.dismiss();
		}
	}
	
	private void dialogDetailClick(Map<String, String> mMap) {
		View contentView = LayoutInflater.from(TrendsActivity.this).inflate(R.layout.dialog_trends_detail_click, null);
		PopupWindow popupLastDay = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupLastDay.setAnimationStyle(R.style.AnimationTranslate);
		popupLastDay.setOutsideTouchable(true);
		popupLastDay.setFocusable(true);
		popupLastDay.showAtLocation(trend_root, Gravity.BOTTOM, 0, 0);
		popupLastDay.update();
		new dialogDetailClick(popupLastDay, contentView, mMap);
	}
	
	/**
	 * The detail button opens PhotoDetailActivity for the entry's data id and waits for its
	 * result; either button then dismisses the popup.
	 */
	class dialogDetailClick implements View.OnClickListener{
		private PopupWindow popupLastDay;
		private Button btn_detail;
		private Button main_bt_close;
		private Map<String, String> mMap;
		public dialogDetailClick(PopupWindow popupLastDay,View contentView,Map<String, String> mMap){
			this.popupLastDay = popupLastDay;
			this.mMap = mMap;
			btn_detail = (Button) contentView.findViewById(R.id.btn_detail);
			btn_detail.setOnClickListener(this);
			main_bt_close = (Button) contentView.findViewById(R.id.main_bt_close);
			main_bt_close.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_detail:
				HashMap<String, String> msgData = new HashMap<String, String>();
				// The data id travels inside a HashMap under PhotoBean.infoStreamID, passed as a
				// Serializable extra.
				msgData.put(PhotoBean.infoStreamID, mMap.get(TrendsBean.key_iDataId));
				Intent intent = new Intent(TrendsActivity.this, PhotoDetailActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("sourceType", "3");
				intent.putExtra("msgData", msgData);
				// Started for a result so that onActivityResult can refresh the list when the
				// detail screen reports RESULT_OK.
				startActivityForResult(intent,REQUESTCODE);
				break;
			case R.id.main_bt_close:
				
				break;
			default:
				break;
			}
            popupLastDay.dismiss();
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
			// Reloads page 1 of whichever tab is current when the detail screen returns.
			onRefresh();
		}
	}
    
    @Override
    public boolean onKeyDown(int kCode, KeyEvent kEvent) {
    	
        switch (kCode) {
        // Back runs bk, which finishes the activity; the key event still goes on to super.
        case KeyEvent.KEYCODE_BACK:
        	bk();
            break;
        }
        return super.onKeyDown(kCode, kEvent);
    }
    
    private int getPageIndex(String dataType){
    	// Any unknown dataType reads as page 1.
    	return "0".equals(dataType) ? pageIndex1:"1".equals(dataType) ? pageIndex2:"2".equals(dataType) ? pageIndex3 : 1;
    }
    private TrendsAdapter getAdapter(String dataType){
    	return "0".equals(dataType) ? adapter1:"1".equals(dataType) ? adapter2:"2".equals(dataType) ? adapter3 : adapter1;
    }
    private List<Map<String, String>> getmList (String dataType){
    	return "0".equals(dataType) ? mList1:"1".equals(dataType) ? mList2:"2".equals(dataType) ? mList3 : mList1;
    }
    private XListView getXlistView(String dataType) {
		return "0".equals(dataType) ? trend_xlistview1:"1".equals(dataType) ? trend_xlistview2:"2".equals(dataType) ? trend_xlistview3 : trend_xlistview1;
	}
    
    private String getTrendslocal(String dataType) {
		// The cache key is prefixed with userid, giving each account its own cache; an unknown
		// type yields "trendslocal1" with no prefix.
		return "0".equals(dataType) ? userid+"trendslocal1":"1".equals(dataType) ? userid+"trendslocal2":"2".equals(dataType) ? userid+"trendslocal3" : "trendslocal1";
	}
    
    private void bk(){
        // A launch with sourceType "1" opens KindergartenActivity before this screen finishes.
        if (sourceType!=null && sourceType.equals("1")) {
        	Intent i = new Intent(this, KindergartenActivity.class);
			startActivity(i);
		}
        finish();
        
        
    }

	// 注册广播接收器
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Any broadcast with this action refreshes the current tab through onRefresh.
		myIntentFilter.addAction("MyReceiver_Action_Trends_refresh");
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("MyReceiver_Action_Trends_refresh")) {
				onRefresh();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
}

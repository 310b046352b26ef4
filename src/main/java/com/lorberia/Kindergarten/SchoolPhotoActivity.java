/*
 * Shows a paged photo feed for either the user's class (type 1) or the school (type 2), fetched in
 * the background by SchoolAsyncTask from a web service method chosen by type. The first page of
 * each feed is cached in private preferences under classesId+"data" and shown at start and on tab
 * switch, before the network reply replaces it. Refresh resets pageIndex to 1 and queryType to 0,
 * while load-more increments pageIndex and sends the last shown infoStreamID as beforId. Tapping a
 * photo arrives as handler message 1, which copies the feed into DataSave and opens
 * PhotoDetailActivity; a RESULT_OK return triggers a refresh.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberia.Kindergarten.adapter.SchoolAdapter;
import com.lorberia.Kindergarten.bean.PhotoBean;
import com.lorberia.Kindergarten.util.DataSave;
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

public class SchoolPhotoActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private DisplayMetrics dm;
	private LinearLayout ll_back;//返回
	private XListView list;
	private SchoolAdapter adapter;
	private List<Map<String, String>> mList=new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mListAll;
	private Map<String, String> mMap;
	private LinearLayout ll_pb;
	private LinearLayout ll_refresh;
	private TextView tv_classes;
	private TextView tv_school;
	/**
	 * Page of the next request; while it is 1, the reply replaces mListAll instead of being
	 * appended to it.
	 */
	private int pageIndex = 1;
	private String userId = "";
	/**
	 * 0 asks for a fresh first page, 1 for more items after beforId.
	 */
	private int queryType = 0;
	private String classesId="";
	/**
	 * Exclusion id sent with each request. It is reset to 0 on refresh and keeps its previous
	 * value when the last item's id can't be read.
	 */
	private int beforId = 0;
	private int type = 1;//1classes 2school 默认为1班级
	/**
	 * Request code for PhotoDetailActivity, matched in onActivityResult.
	 */
	public static final int DETAIL_CODE = 0x01;

	/**
	 * Passed to SchoolAdapter; message 1 carries the tapped position in arg1 and that item's
	 * HashMap in obj.
	 */
	final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(mListAll!=null){
					mList.clear();
					for(Map<String, String> map:mListAll){
						mMap=new HashMap<String, String>();
						mMap.put("infoStreamID", map.get(PhotoBean.infoStreamID));
						// Each fileUrl is switched from the timenoteImage path to detailImage, so
						// ".../timenoteImage/a.jpg" becomes ".../detailImage/a.jpg".
						mMap.put("fileUrl", map.get(PhotoBean.fileUrl).replace("timenoteImage", "detailImage"));
						mList.add(mMap);
					}
					// The converted list, the tapped position and source type 2 are stored in
					// DataSave, not in the intent.
					DataSave.setmList(mList);
					DataSave.setPosition(msg.arg1);
					DataSave.setsourceType(2);
				}
				
				HashMap<String, String> hm = (HashMap<String, String>) msg.obj;
				Intent intent = new Intent(SchoolPhotoActivity.this,
						PhotoDetailActivity.class);
				intent.putExtra("type", "0");
				// Carries the current tab as text: "1" for classes or "2" for school.
				intent.putExtra("sourceType", type+"");
				Bundle bundle = new Bundle();
				bundle.putSerializable("msgData", hm);
				intent.putExtras(bundle);
				startActivityForResult(intent, DETAIL_CODE);
				break;

			default:
				break;
			}
			super.handleMessage(msg);

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolphotoactivity);
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		userId = this.getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
				"uid", "");
		classesId =  this.getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
				"classesId", "");
		bindEvent();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Refreshes only when the detail screen ends with RESULT_OK, which reloads page 1 of the
		// current tab.
		if (requestCode == DETAIL_CODE && resultCode == RESULT_OK) {
			onRefresh();
		}
	}

	private void bindEvent() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
		ll_refresh.setOnClickListener(this);
		ll_pb = (LinearLayout) findViewById(R.id.ll_pb);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_school.setOnClickListener(this);
		tv_classes = (TextView) findViewById(R.id.tv_classes);
		tv_classes.setOnClickListener(this);
		list = (XListView) findViewById(R.id.list);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(false);
		list.setXListViewListener(this);
		list.setOnItemClickListener(this);
		mListAll = new ArrayList<Map<String, String>>();
		adapter = new SchoolAdapter(this, mListAll, handler, dm.widthPixels,
				dm.heightPixels);
		list.setAdapter(adapter);
		// The class cache is shown at start, as type starts at 1. loadData then fetches the class
		// feed, and that result replaces it because pageIndex is 1.
		initClasses();
		loadData();
	}
	
	/**
	 * Inserts the cached school first page at the front of mListAll without clearing it, so the
	 * current items stay below it until the page-1 reply clears the list. An empty cache adds
	 * nothing, and bad JSON is printed and skipped.
	 */
	private void initSchool(){
		String data = this.getPrivateXml("schoolPageOneData", classesId+"data",
				"");
	
		if(!"".equals(data)){
			try {
				List<Map<String, String>> mList =JsonFormater.dataSchoolJsonToList(data);
				mListAll.addAll(0, mList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Same as initSchool, but reads the class cache from classesPageOneData.
	 */
	private void initClasses(){
		String data = this.getPrivateXml("classesPageOneData", classesId+"data",
				"");
		if(!"".equals(data)){
			try {
				List<Map<String, String>> mList =JsonFormater.dataSchoolJsonToList(data);
				mListAll.addAll(0, mList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Hides the refresh button and shows the progress bar until onPostExecute swaps them back.
	 * Each call starts a new task, which reads pageIndex, queryType and type when it runs.
	 */
	private void loadData() {
		ll_refresh.setVisibility(View.GONE);
		ll_pb.setVisibility(View.VISIBLE);
		new SchoolAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.ll_refresh:
			pageIndex = 1;
			queryType = 0;
			loadData();
			break;
		case R.id.tv_classes:
			tv_school.setBackgroundResource(R.drawable.btn_qie3);
			tv_classes.setBackgroundResource(R.drawable.btn_qie1);
			tv_school.setTextColor(this.getResources().getColor(R.color.top_unchecked_color));
			tv_classes.setTextColor(this.getResources().getColor(R.color.top_checked_color));
			// The cache is shown before type changes. Type, pageIndex and queryType must all be
			// set before loadData, because the task reads them.
			initClasses();
			type = 1;
			pageIndex = 1;
			queryType = 0;
			loadData();
			break;
		case R.id.tv_school:
			tv_school.setBackgroundResource(R.drawable.btn_qie6);
			tv_classes.setBackgroundResource(R.drawable.btn_qie4);
			tv_school.setTextColor(this.getResources().getColor(R.color.top_checked_color));
			tv_classes.setTextColor(this.getResources().getColor(R.color.top_unchecked_color));
			initSchool();
			type = 2;
			pageIndex = 1;
			queryType = 0;
			loadData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// pageIndex advances before the request; onPostExecute steps it back if the request fails
		// with the error state.
		pageIndex++;
		queryType = 1;// 加载更多
		loadData();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		queryType = 0;// 重新刷新
		loadData();
	}

	private void onLoad() {
		// Stops both pull indicators and stamps the refresh label with the current time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚" + date);
	}

	class SchoolAsyncTask extends
			AsyncTask<Object, Object, List<Map<String, String>>> {

		@Override
		protected List<Map<String, String>> doInBackground(Object... arg0) {
			String strResult = "";
			List<Map<String, String>> mList = null;
			List<String> mListJson = new ArrayList<String>();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", userId);
				jsonObject.put("classesId", classesId);
				if (queryType == 0) {
					beforId = 0;
				} else {// 加载更多
					try {
						// For load-more, beforId is the infoStreamID of the last item shown: if
						// the feed ends with id 1042, the request excludes 1042. An empty list or
						// an unparsable id leaves the previous value.
						if (mListAll.size() > 0) {
							beforId = Integer.parseInt(mListAll.get(
									mListAll.size() - 1).get(
									PhotoBean.infoStreamID));
						}
					} catch (Exception e) {

					}

				}
				jsonObject.put("beforId", beforId);// 要排除的id
				jsonObject.put("queryType", queryType);// 0 重新刷新 1 加载更多
				jsonObject.put("pageIndex", pageIndex);// 页数
				jsonObject.put("pageSize", "20");// 每页数量

				mListJson.add(jsonObject.toString());
				String methodName="version1SchoolPhoto";
				// Type 1 calls the class feed method; any other type calls the school feed method.
				if(type==1){
					methodName="version1ClassesPhoto";
				}
				strResult = ServiceUtil.getServiceXML(
						ParameterUtil.webServiceUrl,
						ParameterUtil.webWs_time, methodName, mListJson,
						SchoolPhotoActivity.this);
				String analyResult = JsonFormater
						.divisionStr(strResult);
				
				// Only a fresh first-page reply is cached, under the feed that matches type, so
				// initClasses or initSchool can show it on the next start or tab switch.
				if(pageIndex==1&&beforId==0){
					if(type==1){
						setPrivateXml("classesPageOneData", classesId+"data", analyResult);
					}else{
						setPrivateXml("schoolPageOneData", classesId+"data",analyResult);
					}
				}	
				
				// The reply goes to onProgressUpdate on the UI thread, so the load-more switch is
				// set before the parsed list reaches onPostExecute.
				publishProgress(analyResult);
				mList = JsonFormater.dataSchoolJsonToList(analyResult);
			} catch (Exception e) {
				return null;
			} finally {

				SystemOut.println("strResult" + strResult);
			}
			return mList;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			try {
				// When state is 1, hasNextData 0 turns load-more off and any other value turns it
				// on. A reply that fails to parse, or any other state, leaves the switch as it
				// was.
				JSONObject object = new JSONObject(values[0].toString());
				int statue = object.getInt("state");
				if (statue == 1) {
					int hasNextData = object.getInt("hasNextData");
					if (hasNextData == 0) {
						list.setPullLoadEnable(false);
					} else {
						list.setPullLoadEnable(true);
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);

			if (result != null) {
				// Page 1 replaces the whole feed, including cached items inserted by initClasses
				// or initSchool; later pages are appended.
				if (pageIndex == 1) {
					mListAll.clear();
				}
				mListAll.addAll(mListAll.size(), result);
				adapter.notifyDataSetChanged();
			} else {
				// With ERROR_STATE_VALUE 1 the page counter is rolled back, so the next load-more
				// asks for the same page again: a failed page 3 leaves pageIndex at 2.
				if (JsonFormater.ERROR_STATE_VALUE == 1) {
					if (pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					Toast.makeText(SchoolPhotoActivity.this, "数据获取失败...", Toast.LENGTH_SHORT)
							.show();
				} else {
					adapter.notifyDataSetChanged();
				}
			}

			// The refresh button, progress bar and pull indicators are reset on success and
			// failure alike.
			ll_refresh.setVisibility(View.VISIBLE);
			ll_pb.setVisibility(View.GONE);
			onLoad();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}

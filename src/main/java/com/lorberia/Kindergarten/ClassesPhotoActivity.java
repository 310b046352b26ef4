/*
 * Shows a class's photo feed in a pull-to-refresh list that is paged from a web service. On start
 * it reads the user and class ids from private storage, shows any cached first page, then runs
 * MyAsyncTask. Refresh resets to page 1 with queryType 0; load-more increments pageIndex with
 * queryType 1 and sends the id of the last loaded item as beforId. Each page is a list of
 * single-key maps (group key to items), and onPostExecute merges a page's first group into the
 * last shown group when their keys match. A photo tap in the adapter posts message 1 to handler,
 * which flattens all groups and opens the detail screen.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorberia.Kindergarten.adapter.ClassesAdapter;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ClassesPhotoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener  {
	/**
	 * Request code for the detail screen; onActivityResult reloads page 1 only when that screen
	 * returns RESULT_OK.
	 */
	public static final int DETAIL_CODE = 1;
	private DisplayMetrics dm;
	private LinearLayout ll_back, ll_refresh, ll_pb;
	private XListView list;
	/**
	 * Flat list of id/url maps, rebuilt on each photo tap and handed to DataSave for the detail
	 * screen.
	 */
	private List<Map<String, String>> mList=new ArrayList<Map<String, String>>();
	/**
	 * Shared with the adapter; each element is a map whose first key is treated as its group key.
	 */
	private List<Map<String, List<Map<String, String>>>> mListAll;
	private int pageIndex=1;
	private ClassesAdapter adapter;
	private String userId="";
	/**
	 * Key of the last group in mListAll, used to decide whether the next page's first group
	 * continues it.
	 */
	private String mapKey="";
	/**
	 * 0 loads from the top with beforId 0, 1 continues after the last loaded item.
	 */
	private int queryType=0;
	private String classesId="";
	private Map<String, String> mMap;
	private int beforId=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classesphotoactivity);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		userId=getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		classesId=getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId", "");
		bindEvent();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DETAIL_CODE && resultCode == RESULT_OK ) {
			onRefresh();
		}
	}
	
	private void bindEvent(){
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_refresh=(LinearLayout) findViewById(R.id.ll_refresh);
		ll_refresh.setOnClickListener(this);
		ll_pb=(LinearLayout) findViewById(R.id.ll_pb);
		list=(XListView) findViewById(R.id.list);
		list.setPullRefreshEnable(true); 
		list.setPullLoadEnable(false);
		list.setXListViewListener(this);
		mListAll=new ArrayList<Map<String, List<Map<String, String>>>>();
		// The adapter gets the handler so a photo tap can post message 1 back to this activity.
		adapter=new ClassesAdapter(this, mListAll, userId, handler, dm.widthPixels, dm.heightPixels);
		list.setAdapter(adapter);
		// show the cached first page until fresh data arrives
		String data=getPrivateXml("classesPageOneData", classesId+"data", "");
		if (!"".equals(data)) {
			try {
				List<Map<String, List<Map<String, String>>>> mList=JsonFormater.dataJsonToList(data, pageIndex);
				// On success, onPostExecute clears mListAll for page 1, so this cached copy is
				// replaced by the fresh data.
				mListAll.addAll(mListAll.size(), mList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadData();
	}
	
	private void loadData(){
		// The refresh button stays hidden while the spinner shows; onPostExecute restores both.
		ll_refresh.setVisibility(View.GONE);
		ll_pb.setVisibility(View.VISIBLE);
		new MyAsyncTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_refresh:
			pageIndex=1;
			queryType=0;
			loadData();
			break;
		default:
			break;
		}
	}
	
	private void onLoad() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        Date date = new Date();
        String str = format.format(date);
        list.stopRefresh();
        list.stopLoadMore();
        list.setRefreshTime("刚刚"+str);
    }
	
	@Override
	public void onLoadMore() {
		queryType=1;
		// If the request then fails with error state 1, onPostExecute decrements pageIndex so the
		// next load-more asks for the same page again.
		pageIndex++;
		loadData();
	}
	
	@Override
	public void onRefresh() {
		queryType=0;
		pageIndex=1;
		loadData();
	}
	
	class MyAsyncTask extends AsyncTask<Object, Object, List<Map<String, List<Map<String, String>>>>>{

		@Override
		protected List<Map<String, List<Map<String, String>>>> doInBackground(
				Object... params) {
			String strResult="";
			List<Map<String, List<Map<String, String>>>> mList=null;
			List<String> mListJson=new ArrayList<String>();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("uid", userId);
				jsonObject.put("classesId", classesId);
				if (queryType==0) {
					beforId=0;
				}else {
					// continue after the last loaded item
					try {
						if (mListAll.size()>0) {
							Map<String, List<Map<String, String>>> ml=mListAll.get(mListAll.size()-1);
							Iterator<String> iterator = ml.keySet().iterator();
							// Only the group's first key is read; any exception, such as a
							// non-numeric id, is swallowed and the previous beforId is kept.
							List<Map<String, String>> listData= ml.get(iterator.next());
							if (listData.size()>0) {
								beforId=Integer.parseInt(listData.get(listData.size()-1).get(PhotoBean.infoStreamID));
							}
						}
					} catch (Exception e) {
					}
				}
				jsonObject.put("beforId", beforId);
				jsonObject.put("queryType", queryType);
				jsonObject.put("pageIndex", pageIndex);
				jsonObject.put("pageSize", "20");
				mListJson.add(jsonObject.toString());
				strResult=ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl, ParameterUtil.webWs_time, "version1ClassesPhoto",
						mListJson, ClassesPhotoActivity.this);
				String analyResult=JsonFormater.divisionStr(strResult);
				// Only a fresh first page is cached, keyed by class id; bindEvent reads it back on
				// the next start.
				if (pageIndex==1&&queryType==0) {
					setPrivateXml("classesPageOneData", classesId+"data", analyResult);
				}
				// The raw JSON goes to onProgressUpdate so load-more is switched on the UI thread
				// before the list is built.
				publishProgress(analyResult);
				mList=JsonFormater.dataJsonToList(analyResult, pageIndex);
			} catch (Exception e) {
				// Any failure yields null; onPostExecute then uses JsonFormater.ERROR_STATE_VALUE
				// to choose between a toast and a redraw.
				return null;
			}finally{
				SystemOut.println("strResult"+strResult);
			}
			return mList;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			try {
				JSONObject object=new JSONObject(values[0].toString());
				int status=object.getInt("state");
				// With state 1, hasNextData 0 disables load-more and any other value enables it;
				// other states leave it as is.
				if (status==1) {
					if (object.getInt("hasNextData")==0) {
						list.setPullLoadEnable(false);
					}else {
						list.setPullLoadEnable(true);
					}
				}
			} catch (Exception e) {
			}
		}
		
		@Override
		protected void onPostExecute(List<Map<String, List<Map<String, String>>>> mList) {
			super.onPostExecute(mList);
			if(mList!=null){
				if (pageIndex==1) {
					mListAll.clear();
				}
				if (mListAll.isEmpty()) {
					if (mList.size()>0) {
						// For a fresh list, mapKey comes from the page's last group, since that is
						// where the next page may continue.
						Map<String, List<Map<String, String>>> mMapTem=mList.get(mList.size()-1);
						Iterator<String> iterator = mMapTem.keySet().iterator();
						mapKey=iterator.next();
					}
					mListAll.addAll(0, mList);
				}else {
					if (mList.size()>0) {
						Map<String, List<Map<String, String>>> mMapTem=mList.get(0);
						Iterator<String> iterator = mMapTem.keySet().iterator();
						String str=iterator.next();
						// same group key as the last loaded group: merge into it
						if (mapKey.equals(str)) {
							Map<String, List<Map<String, String>>> mMapAll=mListAll.get(mListAll.size()-1);
							Iterator<String> iteratorAll = mMapAll.keySet().iterator();
							String allKey=iteratorAll.next();
							List<Map<String, String>> lastList=mMapAll.get(allKey);
							// Example: if the last group has key "X" with 20 items and the new
							// page starts with "X" holding 5, those 5 are appended and the group
							// is removed so it is not shown twice.
							lastList.addAll(lastList.size(), mMapTem.get(str));
							mList.remove(0);
						}
						// If every group was merged, mapKey is left unchanged, which is still
						// correct because it equals the merged key.
						if (mList.size()>0) {
							Map<String, List<Map<String, String>>> mTemMap=mList.get(mList.size()-1);
							Iterator<String> iteratorLast = mTemMap.keySet().iterator();
							mapKey=iteratorLast.next();
						}
						mListAll.addAll(mListAll.size(), mList);
					}
				}
				adapter.notifyDataSetChanged();
			}else {
				if (JsonFormater.ERROR_STATE_VALUE==1) {
					if (pageIndex>1) {
						pageIndex--;
					}
					Toast.makeText(ClassesPhotoActivity.this, "数据获取失败...", Toast.LENGTH_SHORT).show();
				}else {
					adapter.notifyDataSetChanged();
				}
			}
			// Runs after success or failure, so the spinner never stays on.
			ll_refresh.setVisibility(View.VISIBLE);
			ll_pb.setVisibility(View.GONE);
			onLoad();
		}
	}
	
	final Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mListAll!=null) {
					mList.clear();
					for (Map<String, List<Map<String, String>>> mapList:mListAll) {
						List<Map<String, String>> list=new ArrayList<Map<String,String>>();
						Set<Map.Entry<String, List<Map<String, String>>>> set= mapList.entrySet();
						// Only the last entry's value is kept, which covers everything because
						// each group map has one key.
						for (Iterator<Map.Entry<String, List<Map<String, String>>>> it = set.iterator(); it.hasNext();) {
							Map.Entry<String, List<Map<String, String>>> mapentry = it.next();
							list=mapentry.getValue();
						}
						for (Map<String, String> map:list) {
							mMap=new HashMap<String, String>();
							mMap.put("infoStreamID", map.get(PhotoBean.infoStreamID));
							mMap.put("fileUrl", map.get(PhotoBean.fileUrl).replace("timenoteImage", "detailImage"));
							mList.add(mMap);
						}
					}
					// DataSave is read by the detail screen; sourceType 1 matches the "sourceType"
					// extra below.
					DataSave.setmList(mList);
					DataSave.setsourceType(1);
				}
				// msg.obj must be a HashMap, otherwise this cast throws ClassCastException.
				HashMap<String, String> hm = (HashMap<String, String>) msg.obj;
				Intent intent=new Intent(ClassesPhotoActivity.this, PhotoDetailActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("sourceType", "1");
				Bundle b = new Bundle();
				b.putSerializable("msgData", hm);
				intent.putExtras(b);
				startActivityForResult(intent, DETAIL_CODE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}

/*
 * Shows a photo album as date-keyed groups in a pull-to-refresh XListView, either for the
 * signed-in account or for another user passed in through intent extras. When otherType is not
 * "1", the list is read from a local database 20 rows per page. MyAsyncTask fetches from the
 * "version1MyPhoto" service, stores the reply locally and rereads the page, so shown rows always
 * come from the database. When otherType is "1" (the collected, sent and received filters),
 * OtherAsyncTask parses the service reply directly and stores nothing. loadLocalData and both
 * tasks share mListAll, mapKey, pageIndex, queryType, beforId and the loadmoreType flag, which
 * blocks new requests while a task is running. A message 1 on handler (the adapter is given this
 * handler) flattens every group for PhotoDetailActivity, and an OK result from that screen
 * triggers onRefresh.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberia.Kindergarten.adapter.PhotoAdapter;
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

public class MyPhotoActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private LinearLayout ll_back, ll_op, ll_main;
	private TextView ll_titles;
	private XListView list;
	private PhotoAdapter adapter;
	/**
	 * Each element is a map whose first key names a group and whose value holds that group's photo
	 * rows. The adapter receives this same list, so in-place edits show once notifyDataSetChanged
	 * is called.
	 */
	private List<Map<String, List<Map<String, String>>>> mListAll;
	/**
	 * Flat copy of every row across all groups, rebuilt by handler just before the detail screen
	 * opens.
	 */
	private List<Map<String, String>> mLists = new ArrayList<Map<String, String>>();
	private PopupWindow popupWindow;
	/**
	 * 显示全部图片
	 */
	private TextView pop_all;
	/**
	 * 显示收藏图片
	 */
	private TextView pop_collect;
	/**
	 * 显示发送的成功失败
	 */
	private TextView pop_send;
	/**
	 * 显示接收的成功失败
	 */
	private TextView pop_receive;
	/**
	 * One-based page number. Every database read and request uses a page size of 20.
	 */
	private int pageIndex = 1;
	private DisplayMetrics dm;
	private RelativeLayout myphoto_top_rela;
	private String userId = "";
	/**
	 * Key of the last group currently in mListAll. The next page compares its first group against
	 * this key to decide whether to merge.
	 */
	private String mapKey = "";
	private Map<String, String> mMap;
	/**
	 * 0 means refresh, which takes beforId from the first row shown. 1 means load more, which
	 * takes it from the last row.
	 */
	private int queryType = 0;
	private String selectUid = "";
	private String selectUName = "";
	/**
	 * 分页时记录最上面或者最下面的id
	 */
	private int beforId = 0;
	/**
	 * 图片分类：0全部 1收藏 2发送 3接收
	 */
	private int type = 0;
	/**
	 * Sent unchanged in every request. Nothing in this class reassigns it.
	 */
	private String beforTime = "1900-01-01 00:00:00";
	/**
	 * 是否同步数据
	 */
	private boolean loadmoreType = true;
	/**
	 * "1" selects server-only category mode. Any other value, including null, uses the local
	 * database path.
	 */
	private String otherType;
	/**
	 * 除本地加载是否加载分页下一数据 1还有数据，0没数据
	 */
	private int otherhasNextDataSaveType = 1;
	/**
	 * 是否加载下一数据 ture加载，false不加载
	 */
	private boolean hasNextDataSaveType = false;
	/**
	 * 其他页面第一次加载数据刷新数据
	 */
	private boolean otherRefreshType = false;
	/**
	 * 是否本地加载第一条数据
	 */
	private boolean localfrist = true;
	/**
	 * Request code for PhotoDetailActivity. onActivityResult refreshes only for this code with
	 * RESULT_OK.
	 */
	public static final int DETAIL_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Screen metrics are captured before bindEvent because the adapter is built with the
		// display width and height.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myphotoactivity);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		userId = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
				"uid", "");
		otherType = getIntent().getStringExtra("otherType");
		selectUName = getIntent().getStringExtra("selectUName");
		// Another user's album is shown only when a name is given and selectUid differs from the
		// signed-in uid. Otherwise the screen falls back to the own album and forces otherType to
		// "0", so the own album always starts in local mode.
		if (!"".equals(selectUName) && selectUName != null
				&& !userId.equals(getIntent().getStringExtra("selectUid"))) {
			selectUName += "的相册";
			selectUid = getIntent().getStringExtra("selectUid");
		} else {
			selectUid = userId;
			selectUName = "我的相册";
			otherType = "0";
		}
		bindEvent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DETAIL_CODE && resultCode == RESULT_OK) {
			onRefresh();
		}
	}

	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		// Finds the views, builds the adapter over mListAll, then starts the first load for the
		// current mode.
		myphoto_top_rela = (RelativeLayout) findViewById(R.id.myphoto_top_rela);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_op = (LinearLayout) findViewById(R.id.ll_op);
		ll_op.setOnClickListener(this);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ll_titles = (TextView) findViewById(R.id.ll_titles);
		ll_titles.setText(selectUName);
		list = (XListView) findViewById(R.id.list);
		list.setPullRefreshEnable(true);
		// Load-more stays off until a server reply with state 1, or the stored hasNextType flag,
		// turns it on.
		list.setPullLoadEnable(false);
		list.setXListViewListener(this);
		mListAll = new ArrayList<Map<String, List<Map<String, String>>>>();
		adapter = new PhotoAdapter(this, mListAll, selectUid, userId, handler,
				dm.widthPixels, dm.heightPixels);
		list.setAdapter(adapter);
		if ("1".equals(otherType)) {
			createDialog("正在加载,请稍后...");
			hasNextDataSaveType = true;
			loadData();
		} else {
			// The first local page is read here only to test for emptiness. If it is empty, the
			// loading dialog is shown, localfrist is cleared and hasNextDataSaveType is set so the
			// server's hasNextData gets stored.
			List<Map<String, String>> dataList = DBContextApplication
					.getDBcApplication().getPhotoData(userId, pageIndex, 20);
			if (dataList.size() == 0) {
				createDialog("正在加载,请稍后...");
				localfrist = false;
				hasNextDataSaveType = true;
			}
			loadLocalData();
		}
	}

	/**
	 * 加载本地数据
	 */
	private void loadLocalData() {
		// Reads page pageIndex from the database and merges it into mListAll.
		List<Map<String, String>> dataList = DBContextApplication
				.getDBcApplication().getPhotoData(userId, pageIndex, 20);
		if (dataList.size() > 0) {
			List<Map<String, List<Map<String, String>>>> mLists = JsonFormater
					.dataJsonToList(dataList);
			// When the list is empty, the page is taken whole and mapKey records its last group.
			if (mListAll.isEmpty()) {
				mListAll.addAll(0, mLists);
				mapKey = mLists.get(mLists.size() - 1).keySet().iterator().next();
			} else {
				// Merge example: mListAll ends with group "B" and the new page has groups "B","C".
				// The rows of the new "B" are appended to the existing "B", that group is removed
				// from the page, mapKey becomes "C", and only "C" is appended.
				if (mLists.size() > 0) {
					Map<String, List<Map<String, String>>> mMapTem = mLists
							.get(0);// 第一条数据
					Iterator<String> iterator = mMapTem.keySet().iterator();
					String str = iterator.next();
					if (mapKey.equals(str)) {// 如果上一页的血日期与下一页的相日期相同
						Map<String, List<Map<String, String>>> mMapAll = mListAll
								.get(mListAll.size() - 1);
						Iterator<String> iteratorAll = mMapAll.keySet()
								.iterator();
						String allKey = iteratorAll.next();
						List<Map<String, String>> lastList = mMapAll
								.get(allKey);
						// 加入到上一页中
						lastList.addAll(lastList.size(), mMapTem.get(str));
						mLists.remove(0);
					}
					if (mLists.size() > 0) {
						Map<String, List<Map<String, String>>> mTemMap = mLists
								.get(mLists.size() - 1);
						Iterator<String> iteratorLast = mTemMap.keySet()
								.iterator();
						mapKey = iteratorLast.next();// 记录最后一条日期
					}
					mListAll.addAll(mListAll.size(), mLists);
				}
			}
			adapter.notifyDataSetChanged();
			onLoad();
			// A server sync runs after showing local rows only when hasNextDataSaveType is false,
			// as on first open with local data or after choosing "all". With load-more it is true,
			// so no sync runs.
			if (!hasNextDataSaveType) {
				new MyAsyncTask().execute();
			}
		} else {
			// No local rows for this page. On the first local load, the per-user hasNextType
			// preference (default "1") decides whether load-more is enabled.
			if(localfrist) {
				if("0".equals(getPrivateXml("hasNextDataSaveType", userId+"hasNextType", "1"))) {
					list.setPullLoadEnable(false);
				} else {
					list.setPullLoadEnable(true);
				}
				localfrist = true;
			}
			// The page is then requested from the server unless a task is already running.
			if (loadmoreType) {
				new MyAsyncTask().execute();
			}
		}
	}

	/**
	 * 加载分类数据
	 */
	private void loadData() {
		new OtherAsyncTask().execute();
	}

	@Override
	public void onLoadMore() {
		// queryType 1 makes the next request use the last shown row's id as beforId.
		queryType = 1;
		pageIndex++;
		hasNextDataSaveType = true;
		otherRefreshType = false;
		if ("1".equals(otherType)) {
			if (loadmoreType) {
				loadData();
			}
		} else {
			loadLocalData();
		}
	}

	@Override
	public void onRefresh() {
		// Resets to page 1. otherRefreshType tells OtherAsyncTask to put the result in front of
		// the list, while MyAsyncTask clears mListAll for page 1.
		queryType = 0;
		pageIndex = 1;
		hasNextDataSaveType = false;
		otherRefreshType = true;
		if ("1".equals(otherType)) {
			if (loadmoreType) {
				loadData();
			}
		} else {
			if (loadmoreType) {
				new MyAsyncTask().execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_op:
			popOp();
			break;
		// "All" acts only when leaving category mode. It resets all paging state, clears the list
		// and reloads from the database with the same empty-page check as bindEvent.
		case R.id.pop_all:
			if (popupWindow != null && popupWindow.isShowing()) {
				if ("1".equals(otherType)) {
					otherType = "0";
					beforId = 0;
					pageIndex = 1;
					queryType = 0;
					type = 0;
					otherhasNextDataSaveType = 1;
					hasNextDataSaveType = false;
					otherRefreshType = false;
					mListAll.clear();
					List<Map<String, String>> dataList = DBContextApplication
							.getDBcApplication().getPhotoData(userId, pageIndex,
									20);
					if (dataList.size() == 0) {
						createDialog("正在加载,请稍后...");
						hasNextDataSaveType = true;
					}
					loadLocalData();
				}
				// Nulling the popup means the next tap on ll_op inflates a fresh one.
				popupWindow.dismiss();
				popupWindow = null;
			}
			break;
		// Each category sets type (1 collected, 2 sent, 3 received), which the request sends as
		// "type". It then clears the list and loads page 1 from the server.
		case R.id.pop_collect:
			if (popupWindow != null && popupWindow.isShowing()) {
				otherType = "1";
				beforId = 0;
				pageIndex = 1;
				queryType = 0;
				type = 1;
				otherhasNextDataSaveType = 1;
				otherRefreshType = false;
				mListAll.clear();
				createDialog("正在加载,请稍后...");
				hasNextDataSaveType = true;
				loadData();
				popupWindow.dismiss();
				popupWindow = null;
			}
			break;
		case R.id.pop_send:
			if (popupWindow != null && popupWindow.isShowing()) {
				otherType = "1";
				beforId = 0;
				pageIndex = 1;
				queryType = 0;
				type = 2;
				otherhasNextDataSaveType = 1;
				otherRefreshType = false;
				mListAll.clear();
				createDialog("正在加载,请稍后...");
				hasNextDataSaveType = true;
				loadData();
				popupWindow.dismiss();
				popupWindow = null;
			}
			break;
		case R.id.pop_receive:
			if (popupWindow != null && popupWindow.isShowing()) {
				otherType = "1";
				beforId = 0;
				pageIndex = 1;
				queryType = 0;
				type = 3;
				otherhasNextDataSaveType = 1;
				otherRefreshType = false;
				mListAll.clear();
				createDialog("正在加载,请稍后...");
				hasNextDataSaveType = true;
				loadData();
				popupWindow.dismiss();
				popupWindow = null;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the refresh label with the
	 * current time.
	 */
	private void onLoad() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String datestring = format.format(new Date());
		list.stopRefresh();
		list.stopLoadMore();
		list.setRefreshTime("刚刚" + datestring);
	}

	/**
	 * Places the popup 10px from the right edge, just below the top bar. The y offset is the top
	 * bar height plus the status bar height taken from the visible frame's top.
	 */
	private void popOp() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int state_heght = frame.top; // 状态栏高度
		View view = LayoutInflater.from(this).inflate(R.layout.pop_fied, null);
		pop_all = (TextView) view.findViewById(R.id.pop_all);
		pop_all.setOnClickListener(this);
		pop_collect = (TextView) view.findViewById(R.id.pop_collect);
		pop_collect.setOnClickListener(this);
		pop_send = (TextView) view.findViewById(R.id.pop_send);
		pop_send.setOnClickListener(this);
		pop_receive = (TextView) view.findViewById(R.id.pop_receive);
		pop_receive.setOnClickListener(this);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets the PopupWindow dismiss on outside touches.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.anim.right_in);
		popupWindow.showAtLocation(ll_main,
				Gravity.RIGHT | Gravity.TOP, 10, myphoto_top_rela.getHeight()
						+ state_heght);
	}

	/**
	 * 从服务器获取数据，保存到本地后再从本地读取
	 */
	class MyAsyncTask extends
			AsyncTask<Object, Object, List<Map<String, List<Map<String, String>>>>> {
		/**
		 * Builds the request on the background thread. It reads mListAll there to derive beforId;
		 * a parse failure or missing id is swallowed and the previous beforId is kept.
		 */
		@Override
		protected List<Map<String, List<Map<String, String>>>> doInBackground(
				Object... params) {
			String strResult = "";
			// Cleared here and set again in onPostExecute, so refresh and load-more requests are
			// skipped while this task runs.
			loadmoreType = false;
			List<Map<String, List<Map<String, String>>>> mList = null;
			List<String> mListJson = new ArrayList<String>();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", userId);
				jsonObject.put("selectUid", selectUid);
				if (queryType == 0) {
					try {
						if (mListAll.size() > 0) {
							Map<String, List<Map<String, String>>> ml = mListAll
									.get(0);
							Iterator<String> iterator = ml.keySet().iterator();
							List<Map<String, String>> listData = ml.get(iterator
									.next());
							if (listData.size() > 0) {
								beforId = Integer.parseInt(listData.get(0).get(
										PhotoBean.infoStreamID));
							}
						}
					} catch (Exception e) {
					}
				} else {
					try {
						if (mListAll.size() > 0) {
							Map<String, List<Map<String, String>>> ml = mListAll
									.get(mListAll.size() - 1);
							Iterator<String> iterator = ml.keySet().iterator();
							List<Map<String, String>> listData = ml.get(iterator
									.next());
							if (listData.size() > 0) {
								beforId = Integer.parseInt(listData
										.get(listData.size() - 1).get(
												PhotoBean.infoStreamID));
							}
						}
					} catch (Exception e) {
					}
				}
				jsonObject.put("beforId", beforId);
				jsonObject.put("queryType", queryType);
				jsonObject.put("pageIndex", pageIndex);
				jsonObject.put("pageSize", "20");
				jsonObject.put("beforTime", beforTime);
				jsonObject.put("type", type);
				// The service takes the whole request as one JSON string inside a list.
				mListJson.add(jsonObject.toString());
				SystemOut.println(jsonObject.toString());
				strResult = ServiceUtil.getServiceXML(
						ParameterUtil.webServiceUrl, ParameterUtil.webWs_time,
						"version1MyPhoto", mListJson, MyPhotoActivity.this);
				// The unwrapped reply goes to the UI thread first for its state and hasNextData,
				// then is inserted for this user and the page is reread, so returned groups come
				// from the database.
				String analyResult = JsonFormater.divisionStr(strResult);
				publishProgress(analyResult);
				JsonFormater.insertLocal(analyResult, userId);
				List<Map<String, String>> dataList = DBContextApplication
						.getDBcApplication().getPhotoData(userId, pageIndex, 20);
				if (dataList != null) {
					mList = JsonFormater.dataJsonToList(dataList);
				}
			} catch (Exception e) {
				// Any failure returns null, which sends onPostExecute to its error branch.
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
				JSONObject object = new JSONObject(values[0].toString());
				int status = object.getInt("state");
				// State 1 enables load-more regardless of hasNextData. The flag is only saved, per
				// user, when hasNextDataSaveType is set, and the next local empty-page check reads
				// it back.
				if (status == 1) {
					if (hasNextDataSaveType) {
						setPrivateXml("hasNextDataSaveType", userId+"hasNextType",
								object.getString("hasNextData"));
					}
					list.setPullLoadEnable(true);
				}
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPostExecute(
				List<Map<String, List<Map<String, String>>>> mList) {
			super.onPostExecute(mList);
			loadmoreType = true;
			if (mList != null) {
				// Page 1 replaces everything shown, so a refresh drops earlier pages.
				if (pageIndex == 1) {
					mListAll.clear();
				}
				if (mListAll.isEmpty()) {
					if (mList.size() > 0) {
						Map<String, List<Map<String, String>>> mMapTem = mList
								.get(mList.size() - 1);
						Iterator<String> iterator = mMapTem.keySet().iterator();
						mapKey = iterator.next();
					}
					mListAll.addAll(0, mList);
				} else {
					if (mList.size() > 0) {
						Map<String, List<Map<String, String>>> mMapTem = mList
								.get(0);// 第一条数据
						Iterator<String> iterator = mMapTem.keySet().iterator();
						String str = iterator.next();
						if (mapKey.equals(str)) {// 如果上一页的血日期与下一页的相日期相同
							Map<String, List<Map<String, String>>> mMapAll = mListAll
									.get(mListAll.size() - 1);
							Iterator<String> iteratorAll = mMapAll.keySet()
									.iterator();
							String allKey = iteratorAll.next();
							List<Map<String, String>> lastList = mMapAll
									.get(allKey);
							// 加入到上一页中
							lastList.addAll(lastList.size(), mMapTem.get(str));
							mList.remove(0);
						}
						if (mList.size() > 0) {
							Map<String, List<Map<String, String>>> mTemMap = mList
									.get(mList.size() - 1);
							Iterator<String> iteratorLast = mTemMap.keySet()
									.iterator();
							mapKey = iteratorLast.next();// 记录最后一条日期
						}
						mListAll.addAll(mListAll.size(), mList);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				// ERROR_STATE_VALUE is a static in JsonFormater. When it is 1, pageIndex steps
				// back so the failed page is asked for again, e.g. a failed page 3 leaves
				// pageIndex at 2 and the next load-more requests 3 again.
				if (JsonFormater.ERROR_STATE_VALUE == 1) {
					if (pageIndex > 1) {
						pageIndex--;
					}
					Toast.makeText(MyPhotoActivity.this, "数据获取失败...",
							Toast.LENGTH_SHORT).show();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			// dialog comes from BaseActivity and is dismissed whether or not data arrived.
			if (dialog != null) {
				dialog.dismiss();
			}
			onLoad();
		}

	}

	/**
	 * 网络数据获取
	 */
	class OtherAsyncTask
			extends
			AsyncTask<Object, Object, List<Map<String, List<Map<String, String>>>>> {
		/**
		 * Sends the same request body as MyAsyncTask, but the reply is parsed straight into groups
		 * for pageIndex with nothing saved locally.
		 */
		@Override
		protected List<Map<String, List<Map<String, String>>>> doInBackground(
				Object... params) {
			loadmoreType = false;
			String strResult = "";
			List<String> mListJson = new ArrayList<String>();
			List<Map<String, List<Map<String, String>>>> mList;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", userId);
				jsonObject.put("selectUid", selectUid);
				if (queryType == 0) {
					try {
						if (mListAll.size() > 0) {
							Map<String, List<Map<String, String>>> ml = mListAll
									.get(0);
							Iterator<String> iterator = ml.keySet().iterator();
							List<Map<String, String>> listData = ml.get(iterator
									.next());
							if (listData.size() > 0) {
								beforId = Integer.parseInt(listData.get(0).get(
										PhotoBean.infoStreamID));
							}
						}
					} catch (Exception e) {
					}
				} else {
					try {
						if (mListAll.size() > 0) {
							Map<String, List<Map<String, String>>> ml = mListAll
									.get(mListAll.size() - 1);
							Iterator<String> iterator = ml.keySet().iterator();
							List<Map<String, String>> listData = ml.get(iterator
									.next());
							if (listData.size() > 0) {
								beforId = Integer.parseInt(listData
										.get(listData.size() - 1).get(
												PhotoBean.infoStreamID));
							}
						}
					} catch (Exception e) {
					}
				}
				SystemOut.println("beforId" + beforId+"    queryType:"+queryType);
				jsonObject.put("beforId", beforId);
				jsonObject.put("queryType", queryType);
				jsonObject.put("pageIndex", pageIndex);
				jsonObject.put("pageSize", "20");
				jsonObject.put("beforTime", beforTime);
				jsonObject.put("type", type);
				mListJson.add(jsonObject.toString());
				SystemOut.println(jsonObject.toString());
				strResult = ServiceUtil.getServiceXML(
						ParameterUtil.webServiceUrl, ParameterUtil.webWs_time,
						"version1MyPhoto", mListJson, MyPhotoActivity.this);
				String analyResult = JsonFormater.divisionStr(strResult);
				publishProgress(analyResult);
				mList = JsonFormater.dataJsonToList(analyResult, pageIndex);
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
				JSONObject object = new JSONObject(values[0].toString());
				int status = object.getInt("state");
				if (status == 1) {
					if (hasNextDataSaveType) {
						// hasNextData is kept in memory only and read again only while
						// hasNextDataSaveType is true. A value of 0 disables load-more.
						otherhasNextDataSaveType = object.getInt("hasNextData");
					}
					if (otherhasNextDataSaveType == 0) {
						list.setPullLoadEnable(false);
					} else {
						list.setPullLoadEnable(true);
					}
				}
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPostExecute(
				List<Map<String, List<Map<String, String>>>> mList) {
			super.onPostExecute(mList);
			loadmoreType = true;
			if (mList != null) {
				// On a pull-to-refresh of page 1, the result is inserted ahead of the rows already
				// shown and mapKey is left unchanged.
				if (pageIndex == 1 && otherRefreshType) {
					mListAll.addAll(0, mList);
				} else {
					// Otherwise the same group merge as loadLocalData applies: a first group whose
					// key equals mapKey is folded into the last shown group.
					if (mListAll.isEmpty()) {
						if (mList.size() > 0) {
							Map<String, List<Map<String, String>>> mMapTem = mList
									.get(mList.size() - 1);
							Iterator<String> iterator = mMapTem.keySet()
									.iterator();
							mapKey = iterator.next();
						}
						mListAll.addAll(0, mList);
					} else {
						if (mList.size() > 0) {
							Map<String, List<Map<String, String>>> mMapTem = mList
									.get(0);// 第一条数据
							Iterator<String> iterator = mMapTem.keySet()
									.iterator();
							String str = iterator.next();
							if (mapKey.equals(str)) {// 如果上一页的血日期与下一页的相日期相同
								Map<String, List<Map<String, String>>> mMapAll = mListAll
										.get(mListAll.size() - 1);
								Iterator<String> iteratorAll = mMapAll.keySet()
										.iterator();
								String allKey = iteratorAll.next();
								List<Map<String, String>> lastList = mMapAll
										.get(allKey);
								// 加入到上一页中
								lastList
										.addAll(lastList.size(), mMapTem.get(str));
								mList.remove(0);
							}
							if (mList.size() > 0) {
								Map<String, List<Map<String, String>>> mTemMap = mList
										.get(mList.size() - 1);
								Iterator<String> iteratorLast = mTemMap.keySet()
										.iterator();
								mapKey = iteratorLast.next();// 记录最后一条日期
							}
							mListAll.addAll(mListAll.size(), mList);
						}
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				// Same page rollback and toast as MyAsyncTask, and here the adapter is notified in
				// both branches.
				if (JsonFormater.ERROR_STATE_VALUE == 1) {
					if (pageIndex > 1) {
						pageIndex--;
					}
					Toast.makeText(MyPhotoActivity.this, "数据获取失败...",
							Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			onLoad();
		}
	}

	/**
	 * Runs on the main thread. Only message 1, which opens a photo's detail screen, is handled.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only the first entry of each group map is read. Each row is copied into a new
				// map holding just the id and a detail-sized URL, e.g. ".../timenoteImage/a.jpg"
				// becomes ".../detailImage/a.jpg".
				if (mListAll != null) {
					mLists.clear();
					for (Map<String, List<Map<String, String>>> mapList : mListAll) {
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						Set<Map.Entry<String, List<Map<String, String>>>> set = mapList
								.entrySet();
						Iterator<Map.Entry<String, List<Map<String, String>>>> iterator = set
								.iterator();
						if (iterator.hasNext()) {
							Map.Entry<String, List<Map<String, String>>> mapentry = iterator
									.next();
							list = mapentry.getValue();
						}
						for (Map<String, String> map : list) {
							mMap = new HashMap<String, String>();
							mMap.put("infoStreamID",
									map.get(PhotoBean.infoStreamID));
							mMap.put("fileUrl", map.get(
									PhotoBean.fileUrl).replace("timenoteImage",
									"detailImage"));
							mLists.add(mMap);
						}
					}
					// The flattened list reaches PhotoDetailActivity through the static DataSave
					// holder with source type 0, not through the intent.
					DataSave.setmList(mLists);
					DataSave.setsourceType(0);
				}
				// msg.obj must be a HashMap<String, String>; any other type fails this cast.
				HashMap<String, String> hm = (HashMap<String, String>) msg.obj;
				Intent intent = new Intent(MyPhotoActivity.this,
						PhotoDetailActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("sourceType", "0");
				Bundle b = new Bundle();
				b.putSerializable("msgData", hm);
				intent.putExtras(b);
				// Started for result so an OK return reloads page 1 through onActivityResult.
				startActivityForResult(intent, DETAIL_CODE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}

/*
 * Shows one photo record and its comments, loaded from a web service, and lets the user like,
 * comment on, share or delete it. onCreate reads the record key, type and source screen from the
 * intent, and DetailAsyncTask loads the detail map. That map becomes both mMap and entry 0 of
 * mList. If the image is not already in the local detail folder, DownLoadPImage fetches it first.
 * Either path then starts CommentAsyncTask, which pages comment maps into mList after that entry,
 * so mList.get(0) is the record the bottom buttons act on. Results from the comment screen reload
 * the comments; results from the gallery reload everything.
 */
package com.lorberia.Kindergarten;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lorberia.Kindergarten.adapter.DetailAdatper;
import com.lorberia.Kindergarten.extend.StatusCode;
import com.lorberia.Kindergarten.util.DataSave;
import com.lorberia.Kindergarten.util.ImageUtils;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.JsonToListMap;
import com.lorberia.Kindergarten.util.LoadingCircleView;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;
import com.lorberia.Kindergarten.util.UploadUtil;
import com.lorberia.Kindergarten.widget.dulistview.XListView;
import com.lorberia.Kindergarten.widget.dulistview.XListView.IXListViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片详情
 *
 */
public class PhotoDetailActivity extends BaseActivity implements OnClickListener, OnItemClickListener,IXListViewListener {

	private LinearLayout al_back;
	private RelativeLayout detail_root;
	private ImageView bottom_more1;
	private RelativeLayout bottom_comment,bottom_forward,bottom_more,image_load;
	private XListView detail_xlistview;
	/**
	 * Shared with the adapter. Once loaded, index 0 holds the detail record and later indexes hold
	 * comment maps in page order.
	 */
	private List<Map<String, String>> mList;
	private DetailAdatper adapter;
	private LoadingCircleView image_loading;
	/**
	 * Sent as "type" in the detail request. onCreate overwrites this default with the intent
	 * extra, which is null when the extra is absent.
	 */
	private String type="0";
	/**
	 * One-based page of comments last requested. It is reset to 1 whenever the list must be
	 * rebuilt from the top.
	 */
	private int pageIndex = 1;
	/**
	 * Set from the response on each comment load and compared with pageIndex to decide whether
	 * load-more stays enabled.
	 */
	private int pageCount=0;
	private String uid;
	/**
	 * Carries the infoStreamID used by the detail request. It is replaced by the map returned from
	 * the gallery.
	 */
	private Map<String, String> msgData;
	/**
	 * Request code for the comment and reply screen; RESULT_OK reloads comments from page 1.
	 */
	public static final int REQUESTSTATE = 1;
	/**
	 * Request code for GalleryActivity; RESULT_OK reloads the whole detail for the record it
	 * returns.
	 */
	public static final int REQUESTSTATE2 = 2;
	/**
	 * Source screen code, "0" to "3". It selects how DataSave is updated and which branch sets the
	 * activity result.
	 */
	private String sourceType;
	/**
	 * Local image file handed to the share dialog. It stays null until a cached file is found or a
	 * download finishes.
	 */
	private String currentBitmapPath = null;
	private String currentStrUrl = null;
	/**
	 * Detail record from the last successful detail load. It stays null until then, so a like tap
	 * does nothing before the data arrives.
	 */
	private Map<String, String> mMap;
	private DisplayMetrics dm;
	
	
	/**
	 * 主线程消息处理，打开图片浏览
	 */
	final Handler handler = new Handler() {
		// The handler is passed to DetailAdatper in init. A message with what 1 opens the gallery,
		// and its result returns under REQUESTSTATE2.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(PhotoDetailActivity.this,
						GalleryActivity.class);
				startActivityForResult(intent, REQUESTSTATE2);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The order matters: dm must be filled before init builds the adapter with the screen size.
	 * The wait dialog is also shown before loadData starts the request that dismisses it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photodetailactivity);
		// If this extra is missing, msgData is null and the detail request throws inside its try
		// block. That returns null, so the failure toast shows and the activity finishes.
		msgData = (Map<String, String>) getIntent().getSerializableExtra("msgData");
		sourceType = getIntent().getStringExtra("sourceType");
		type=getIntent().getStringExtra("type");
		// Current user id, read with "" as default. It is sent as the uid in the detail, like,
		// delete and collect requests.
		uid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		createDialog("请稍候...");
		init();
		loadData();
	}

	/**
	 * 初始化view
	 */
	private void init() {
		al_back = (LinearLayout) findViewById(R.id.al_back);
		al_back.setOnClickListener(this);
		
		image_loading=(LoadingCircleView) findViewById(R.id.image_loading);
		image_load=(RelativeLayout) findViewById(R.id.image_load);
		image_load.setOnClickListener(this);
		
		detail_xlistview = (XListView) findViewById(R.id.detail_xlistview);
		detail_xlistview.setOnItemClickListener(this);
		detail_xlistview.setXListViewListener(this);
		// Both pull gestures start off. CommentAsyncTask turns load-more on only while pages
		// remain.
		detail_xlistview.setPullRefreshEnable(false);
		detail_xlistview.setPullLoadEnable(false);
		mList = new ArrayList<Map<String, String>>();
		// The adapter is given the same mList object, so changes to mList appear after
		// notifyDataSetChanged.
		adapter = new DetailAdatper(this, mList, dm.widthPixels, dm.heightPixels,handler);
		detail_xlistview.setAdapter(adapter);
		
		detail_root=(RelativeLayout) findViewById(R.id.detail_root);
		bottom_comment=(RelativeLayout) findViewById(R.id.bottom_comment);
		bottom_forward=(RelativeLayout) findViewById(R.id.bottom_forward);
		bottom_more=(RelativeLayout) findViewById(R.id.bottom_more);
		bottom_more1=(ImageView) findViewById(R.id.bottom_more1);
		
	}
	
	//底部点击事件
	private void loadOnClick() {
		// Called only after the detail arrives, so bottom-bar taps never read mList.get(0) from an
		// empty list.
		bottom_comment.setOnClickListener(this);
		bottom_forward.setOnClickListener(this);
		bottom_more.setOnClickListener(this);
	}
	
	
	private void loadData() {
		new DetailAsyncTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.al_back:
			finish();
			break;
		case R.id.bottom_more:
			// regardState "1" is the case where the more icon is shown, and it opens the delete
			// popup. Otherwise the button likes the record, but only once mMap exists and
			// gradeState is not already "1".
			if("1".equals(mList.get(0).get("regardState"))){
				dialogDetailClick();
			}else{
				if(mMap!=null){
					if("1".equals(mMap.get("gradeState"))){
						Toast.makeText(this, "您已经赞过了", Toast.LENGTH_SHORT).show();
					}else{
						createDialog("赞...");
						new SendCommentAsyncTask().execute();
					}
				}
			}
			break;
		case R.id.bottom_comment:
			// Opens the comment screen with type "2" and the detail record. On RESULT_OK,
			// onActivityResult reloads comments from page 1.
			Intent intent = new Intent(this,MyFriendsSendMsgActivity.class);
			intent.putExtra("niCheng", "留言");
			intent.putExtra("type", "2");
			intent.putExtra("mMap", (Serializable)mList.get(0));
			startActivityForResult(intent, REQUESTSTATE);
			break;
		case R.id.bottom_forward:
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();// 关闭sso授权
			oks.setTitle(getString(R.string.share));
			// titleUrl是标题的网络链接
			if (!TextUtils.isEmpty(currentStrUrl)) {
				oks.setTitleUrl(currentStrUrl);
			} else {
				oks.setTitleUrl("http://www.photoshare.example/");
			}
			// text是分享文本
			oks.setText("宝贝时光图片分享");
			if (currentBitmapPath != null) {
				oks.setImagePath(currentBitmapPath);// 确保SDcard下面存在此张图片
			}
			oks.show(this);
			break;
		}
	}
	
	
	private void dialogDetailClick() {
		// Bottom popup holding delete and close buttons. Being focusable and outside-touchable
		// lets a tap outside dismiss it. The inner class built last wires its buttons.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_notedetail_delete_click, null);
		PopupWindow popupLastDay = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupLastDay.setAnimationStyle(R.style.AnimationTranslate);
		popupLastDay.setOutsideTouchable(true);
		popupLastDay.setFocusable(true);
		popupLastDay.showAtLocation(detail_root, Gravity.BOTTOM, 0, 0);
		popupLastDay.update();
		new dialogDetailClick(popupLastDay, contentView);
	}

	private void dialogShareClick() {
		// Builds a bottom popup with the same settings as the delete popup, but from the share
		// layout, whose buttons are wired by dialogShareClick.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_notedetail_share_click, null);
		PopupWindow popupLastDay = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupLastDay.setAnimationStyle(R.style.AnimationTranslate);
		popupLastDay.setOutsideTouchable(true);
		popupLastDay.setFocusable(true);
		popupLastDay.showAtLocation(detail_root, Gravity.BOTTOM, 0, 0);
		popupLastDay.update();
		new dialogShareClick(popupLastDay, contentView);
	}
	
	
	// 分享弹窗点击事件
	class dialogShareClick implements OnClickListener {
		/**
		 * Popup to dismiss after any button in it is tapped.
		 */
		private PopupWindow popupLastDay;
		private Button btn_weibo,btn_weixin,btn_shou,main_bt_close;

		public dialogShareClick(PopupWindow popupLastDay, View contentView) {
			this.popupLastDay = popupLastDay;

			btn_weibo = (Button) contentView.findViewById(R.id.btn_weibo);
			btn_weibo.setOnClickListener(this);
			
			btn_weixin = (Button) contentView.findViewById(R.id.btn_weixin);
			btn_weixin.setOnClickListener(this);
			
			btn_shou = (Button) contentView.findViewById(R.id.btn_shou);
			btn_shou.setOnClickListener(this);
			
			main_bt_close = (Button) contentView.findViewById(R.id.main_bt_close);
			main_bt_close.setOnClickListener(this);
		}

		/**
		 * Only btn_shou starts work, the collect request. Every other button, close included, just
		 * falls through to dismiss the popup.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_shou:
					Toast.makeText(PhotoDetailActivity.this, "收藏中...", Toast.LENGTH_SHORT).show();
					new CopyDataAsyncTask().execute();
					break;
			}
			popupLastDay.dismiss();
		}
	}
	
	
	// 删除弹窗点击事件
	class dialogDetailClick implements OnClickListener {
		private PopupWindow popupLastDay;
		private Button btn_delete,main_bt_close;

		/**
		 * Stores the popup and wires btn_delete and main_bt_close from its content view to this
		 * listener.
		 */
		public dialogDetailClick(PopupWindow popupLastDay, View contentView) {
			this.popupLastDay = popupLastDay;

			btn_delete = (Button) contentView.findViewById(R.id.btn_delete);
			btn_delete.setOnClickListener(this);
			
			main_bt_close = (Button) contentView.findViewById(R.id.main_bt_close);
			main_bt_close.setOnClickListener(this);
		}

		/**
		 * Delete shows the wait dialog and starts DeleteAsyncTask. The popup is dismissed after
		 * either button.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_delete:
					createDialog("删除中...");
					new DeleteAsyncTask().execute();
					break;
			}
			popupLastDay.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The comment screen returned OK. With pageIndex 1, CommentAsyncTask rebuilds mList as the
		// detail record followed by fresh comments.
		if (REQUESTSTATE == requestCode) {
			if (resultCode == RESULT_OK) {
				pageIndex = 1;
				new CommentAsyncTask().execute();
			} 
		}else if(REQUESTSTATE2==requestCode){
			if(resultCode==RESULT_OK){
				// The gallery returned another record. The old map is emptied and replaced, and
				// the list is cleared before the full detail load runs again. That load inserts
				// the new record at index 0.
				msgData.clear();
				msgData=(Map<String, String>) data.getSerializableExtra("msgData");
				mList.clear();
				adapter.notifyDataSetChanged();
				createDialog("请稍候..");
				loadData();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of mList indexes. Position 1 is the detail record at index
		// 0 and is ignored; each comment row opens the reply screen with that comment.
		Map<String, String> map=mList.get(position-1);
		if (position!= 1) {
			Intent intent = new Intent(this,MyFriendsSendMsgActivity.class);
			intent.putExtra("niCheng", "回复"+map.get("keyUserName"));
			intent.putExtra("type", "1");
			intent.putExtra("mMap", (Serializable)map);
			startActivityForResult(intent, REQUESTSTATE);
		} 
	}
	
	/**
	 * Ends both list indicators after every comment request, whether it succeeded or failed.
	 */
	private void onLoad() {
		detail_xlistview.stopRefresh();
		detail_xlistview.stopLoadMore();
		detail_xlistview.setFooterDividersEnabled(false);
	}
	
	
	/**
	 * 返回关闭
	 */
	private void backClose(){
		// For each known sourceType from "0" to "3" this sets RESULT_OK so the caller can refresh.
		// Any other value leaves the result unset.
		if("0".equals(sourceType)){
			new Intent(PhotoDetailActivity.this, MyPhotoActivity.class);
			setResult(RESULT_OK);
		}else if("1".equals(sourceType)){
			new Intent(PhotoDetailActivity.this, ClassesPhotoActivity.class);
			setResult(RESULT_OK);
		}else if("2".equals(sourceType)){
			new Intent(PhotoDetailActivity.this, SchoolPhotoActivity.class);
			setResult(RESULT_OK);
		}else if("3".equals(sourceType)){
			new Intent(PhotoDetailActivity.this, TrendsActivity.class);
			setResult(RESULT_OK);
		}
	}
	
	/**
	 * Pull-to-refresh is disabled in init, so nothing is done here.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// The next page is requested; a failed request lowers pageIndex again.
		pageIndex++;
		new CommentAsyncTask().execute();
	}

	// 显示评论
	class CommentAsyncTask extends AsyncTask<Void, Void, List<Map<String, String>>> {

		/**
		 * Requests one page of 20 comments for mMap's infoStreamID. It stores the response's
		 * pageCount and returns the parsed comment list. Any exception, including a null mMap or
		 * bad JSON, returns null.
		 */
		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			String strResult = null;
			List<String> mListJson = new ArrayList<String>();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("keyId", mMap.get("infoStreamID"));
				jsonObject.put("pageIndex", pageIndex);
				jsonObject.put("pageSize", "20");
				mListJson.add(jsonObject.toString());
				System.out.println(jsonObject.toString());
				strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl, ParameterUtil.webWs_time,
						"version1GetInfoComment", mListJson, PhotoDetailActivity.this);

				String analyResult = JsonFormater.divisionStr(strResult);
				JSONObject jobj = new JSONObject(analyResult);
				pageCount = jobj.getInt("pageCount");
				return JsonToListMap.getListMapComment(jobj);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				SystemOut.println("strResult " + strResult);
			}
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			if (result != null) {
				// A first page replaces the whole list with the detail record plus the new
				// comments. This drops stale comments after a new comment or a like.
				if (pageIndex == 1) {
					mList.clear();
					mList.add(0, mMap);
				}
				// Comments follow the header record, each page after the ones loaded before it.
				mList.addAll(result);
				adapter.notifyDataSetChanged();
				// Example: with pageCount 3, page 2 keeps load-more on, and page 3 turns it off.
				if (pageIndex == pageCount) {
					detail_xlistview.setPullLoadEnable(false);
				} else {
					detail_xlistview.setPullLoadEnable(true);
				}
				
				// Zero pages means no comments. Load-more is turned off and the user is told there
				// are none.
				if(pageCount==0){
					detail_xlistview.setPullLoadEnable(false);
					Toast.makeText(PhotoDetailActivity.this, "暂无评论", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A failed first page leaves pageIndex at 1; a failed later page steps back so the
				// next load-more retries it.
				if (pageIndex > 1) {
					pageIndex--;
				}
				Toast.makeText(PhotoDetailActivity.this, "评论获取失败...",Toast.LENGTH_SHORT).show();
			}

			onLoad();
		}

	}

	// 点赞
	class SendCommentAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				List<String> paramList = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("keyType", "0");
				jsonObject.put("keyUid", uid);
				jsonObject.put("keyOpUid", mList.get(0).get("UserID"));
				jsonObject.put("keyTitle", "");
				jsonObject.put("keyContent", "");
				jsonObject.put("keyDataId", mList.get(0).get("infoStreamID"));
				jsonObject.put("keySource", "Android");
				jsonObject.put("keyGrade", "5");
				jsonObject.put("keyNumRe", "0");

				SystemOut.println(jsonObject.toString());
				paramList.add(jsonObject.toString());
				String strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl,
						ParameterUtil.webWs_time, "version1InfoComment", paramList, PhotoDetailActivity.this);
				result = JsonFormater.divisionStr(strResult);

			} catch (Exception e) {
			} finally {
				SystemOut.println("result " + result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				try {
					JSONObject jobj=new JSONObject(result);
					// On success, gradeState is set on mMap, which is the same map object as
					// mList.get(0). A second tap then only shows the already-liked toast. The
					// comments reload from page 1. A non-success state shows no message.
					if (jobj.getInt("state") == StatusCode.SUCCEED) {
						mMap.put("gradeState", "1");
						Toast.makeText(PhotoDetailActivity.this, "评分成功", Toast.LENGTH_SHORT)
						.show();
						pageIndex = 1;
						new CommentAsyncTask().execute();
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PhotoDetailActivity.this, "评分失败",Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(PhotoDetailActivity.this, "评分失败",Toast.LENGTH_SHORT).show();
			}

			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

	// 获取数据
	class DetailAsyncTask extends AsyncTask<Void, Void, Map<String, String>> {
		@Override
		protected Map<String, String> doInBackground(Void... params) {
			String strResult = null;
			List<String> mListJson = new ArrayList<String>();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", uid);
				jsonObject.put("infoStreamId", msgData.get("infoStreamID"));
				jsonObject.put("type", type);
				mListJson.add(jsonObject.toString());
				System.out.println(jsonObject.toString());
				strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl, ParameterUtil.webWs_time,
						"version1PhotoDetail", mListJson, PhotoDetailActivity.this);

				String analyResult = JsonFormater.divisionStr(strResult);
				JSONObject jobj = new JSONObject(analyResult);
				return JsonToListMap.getMapDetail(jobj);
			} catch (Exception e) {
				return null;
			} finally {
				SystemOut.println("strResult " + strResult);
			}
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			if (result != null) {
				// The record goes in front of any comments and is kept as mMap for the like,
				// comment and load-more requests.
				mList.add(0, result);
				mMap=result;
				
				loadOnClick();
				
				// The icon matches the branch onClick takes: more icon for the delete popup, like
				// icon for liking.
				if("1".equals(mList.get(0).get("regardState"))){
					bottom_more1.setImageDrawable(getResources().getDrawable(R.drawable.icon_more1));
				}else{
					bottom_more1.setImageDrawable(getResources().getDrawable(R.drawable.icon_good));
				}
				
				currentStrUrl = result.get("fileUrl");
				// The cache name is the part of fileUrl after the last "/". For example,
				// ".../p/a.jpg" gives detailImgPath + "a.jpg".
				String imgPath = ParameterUtil.detailImgPath
						+ result.get("fileUrl").substring(result.get("fileUrl").lastIndexOf("/") + 1);
				SystemOut.println(imgPath);
				File file = new File(imgPath);
				// A cached file is used directly and comments load at once. Otherwise the progress
				// overlay shows, and the download starts the comment load when it ends.
				if (file.exists()) {
					adapter.notifyDataSetChanged();
					currentBitmapPath = imgPath;
					new CommentAsyncTask().execute();
				} else {
					image_load.setVisibility(View.VISIBLE);
					new DownLoadPImage(PhotoDetailActivity.this,image_loading, result.get("fileUrl")).execute();
				}
				
				// For sources "0" and "1", the index of this record in DataSave's list is stored.
				// The loop stops at the first matching infoStreamID.
				if("0".equals(sourceType) || "1".equals(sourceType)){
					for(int i=0;i<DataSave.getmList().size();i++){
						Map<String, String> map=DataSave.getmList().get(i);
						if(result.get("infoStreamID").equals(map.get("infoStreamID"))){
							DataSave.setPosition(i);
							break;
						}
					}
				}else if("3".equals(sourceType)){
					// For source "3", DataSave gets a one-item list for this record. Its fileUrl
					// has "timenoteImage" replaced by "detailImage", with position 0 and source
					// type 3.
					List<Map<String, String>> xList = new ArrayList<Map<String, String>>();
					Map<String, String> map = new HashMap<String, String>();
					map.put("infoStreamID", mMap.get("infoStreamID"));
					map.put("fileUrl", mMap.get("fileUrl").replace("timenoteImage", "detailImage"));
					xList.add(map);
					DataSave.setmList(xList);
					DataSave.setPosition(0);
					DataSave.setsourceType(3);
				}
			} else {
				// Without a detail record the screen has nothing to show, so it closes.
				Toast.makeText(PhotoDetailActivity.this, "数据获取失败...",Toast.LENGTH_SHORT).show();
				finish();
			}
			dialog.dismiss();
		}

	}

	// 删除数据
	class DeleteAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String strResult = null;
			try {
				List<String> mListJson = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userID", uid);
				jsonObject.put("timenoteID", mList.get(0).get("infoStreamID"));
				mListJson.add(jsonObject.toString());
				strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl, ParameterUtil.webWs_time,
						"version1DelPhoto", mListJson, PhotoDetailActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				SystemOut.println("strResult " + strResult);
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			try {
				// Parsing sits inside the try, so a null or malformed response shows the failure
				// toast instead of crashing.
				result = JsonFormater.divisionStr(result);
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(result);
				if (StatusCode.SUCCEED == jsonObject.getInt("state")) {
					Toast.makeText(PhotoDetailActivity.this, "删除成功...",Toast.LENGTH_SHORT).show();
					
					// Source "0" also removes the record from the application's local store before
					// closing.
					if("0".equals(sourceType)){
						DBContextApplication.getDBcApplication().deleteMyPhoto(uid, mList.get(0).get("infoStreamID"));
						new Intent(PhotoDetailActivity.this, MyPhotoActivity.class);
						setResult(RESULT_OK);
					}else if("1".equals(sourceType)){
						new Intent(PhotoDetailActivity.this, ClassesPhotoActivity.class);
						setResult(RESULT_OK);
					}else if("2".equals(sourceType)){
						new Intent(PhotoDetailActivity.this, SchoolPhotoActivity.class);
						setResult(RESULT_OK);
					}else if("3".equals(sourceType)){
						new Intent(PhotoDetailActivity.this, TrendsActivity.class);
						setResult(RESULT_OK);
					}
					// RESULT_OK is set before finish so the calling list screen receives it.
					backClose();
					finish();
				} else {
					Toast.makeText(PhotoDetailActivity.this, "删除失败...",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(PhotoDetailActivity.this, "删除失败...",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 异步下载图片
	 * 
	 */
	class DownLoadPImage extends AsyncTask<Object, Integer, Bitmap> {
		private String strUrl;
		private Context context;
		private LoadingCircleView image_loadings;

		/**
		 * Records the URL as currentStrUrl for sharing. Progress is drawn on the activity's
		 * image_loading view.
		 */
		public DownLoadPImage(Context context,LoadingCircleView image_load,String strUrl) {
			this.context = context;
			this.image_loadings = PhotoDetailActivity.this.image_loading;
			this.strUrl = strUrl;
			currentStrUrl = strUrl;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			// The name keeps its leading "/". For example, ".../p/a.jpg" is saved as detailImgPath
			// + "/a.jpg".
			String fileName = strUrl.substring(strUrl.lastIndexOf("/"));
			SystemOut.println(fileName);
			try {
				URL url = new URL(strUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// The content length can be -1 when the server does not send it, which makes the
				// progress figure meaningless.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(ParameterUtil.detailImgPath);
				// The cache folder is created on first use before the file is opened.
				if (!file.exists()) {
					file.mkdirs();
				}
				String pathSdcard = ParameterUtil.detailImgPath + fileName;
				File imgFile = new File(pathSdcard);
				FileOutputStream fos = new FileOutputStream(imgFile);
				int count = 0;
				byte buf[] = new byte[1024];
				while (true) {
					int numread = is.read(buf);
					count += numread;
					// 计算进度条的当前位置
					int progress = (int) (((float) count / length) * 100);
					// The end of the stream, or an empty read, closes both streams and decodes the
					// written file into the result.
					if (numread <= 0) {
						// 下载完成
						fos.close();
						is.close();
						bitmap = BitmapFactory.decodeFile(pathSdcard);
						return bitmap;
					}
					// 写入文件
					fos.write(buf, 0, numread);
					 publishProgress(progress);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only after an exception, so the result is null.
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			image_loadings.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The overlay is hidden either way. On success the list redraws and a copy saved by
			// ImageUtils under a timestamp name becomes the share image. Comments load even when
			// the download fails.
			image_load.setVisibility(View.GONE);
			if (result != null) {
				adapter.notifyDataSetChanged();
				currentBitmapPath = ImageUtils.saveBitmap2file(result, System.currentTimeMillis() + ".jpg");

			} else {
				Toast.makeText(context, "下载图片失败...", Toast.LENGTH_SHORT).show();
			}
			
			new CommentAsyncTask().execute();
		}
	}

	// 收藏
	class CopyDataAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> mMap = new HashMap<String, String>();
				mMap.put("uploadFileExtName", "");
				mMap.put("uid", uid);
				mMap.put("infoStreamId", mList.get(0).get("infoStreamID"));
				mMap.put("source", mList.get(0).get("source"));
				String strResult = UploadUtil.upload(ParameterUtil.webServiceUrl + "timeversion1CopyInfoStream.do", "",
						"", mMap);

				result = JsonFormater.divisionStr(strResult);
			} catch (Exception e) {
			} finally {
				SystemOut.println("result " + result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A success toast shows only when state is SUCCEED. A null result or bad JSON shows
			// the failure toast.
			dialog.dismiss();
			if (result != null) {
				try {
					JSONObject jobj=new JSONObject(result);
					if (jobj.getInt("state") == StatusCode.SUCCEED) {
						Toast.makeText(PhotoDetailActivity.this, "收藏成功...", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PhotoDetailActivity.this, "收藏失败...",Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(PhotoDetailActivity.this, "收藏失败...",Toast.LENGTH_SHORT).show();
			}

			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

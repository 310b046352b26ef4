/*
 * Lets the user pick the current class from a list cached in preferences. bindEvent turns the
 * stored JSON array of groups into row maps and marks the row whose gid equals the saved
 * classesId. A row click saves the new classesId and classesName at once and sets isLogin to "1".
 * Leaving through the back button or key returns isLogin to KindergartenActivity as the result, so
 * the caller can tell whether the class changed.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lorberia.Kindergarten.adapter.ClassesManagerAdapter;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.widget.dulistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassesManagementActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private LinearLayout am_back;
	private LinearLayout am_ll_root;
	private XListView list;
	private ClassesManagerAdapter adapter;
	private List<Map<String, String>> mListData;
	private String uid;
	private String classesId;
	/**
	 * Stays "0" unless a row is clicked, and is sent back as the "isLogin" extra by bk().
	 */
	private String isLogin="0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classesmanagermentactivity);
		classesId=getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId", "");
		uid=getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		bindEvent();
	}
	private void bindEvent(){
		am_back=(LinearLayout)findViewById(R.id.am_back);
		am_back.setOnClickListener(this);
		am_ll_root=(LinearLayout)findViewById(R.id.am_ll_root);
		am_ll_root.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_in2));
		list=(XListView)findViewById(R.id.list);
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		mListData=new ArrayList<Map<String,String>>();
		try {
			// Each array element must have gid and groupName; if one lacks them, the exception
			// stops the loop and keeps only the rows added so far.
			String classes=getPrivateXml(ParameterUtil.CLASSES_XML,"classes","");
			if(!"".equals(classes)){
				JSONArray ja=new JSONArray(classes);
				for(int i=0;i<ja.length();i++){
					JSONObject jo=ja.getJSONObject(i);
					Map<String, String> map=new HashMap<String, String>();
					map.put("classesId", jo.getString("gid"));
					map.put("classesName", jo.getString("groupName"));
					if(jo.getString("gid").equals(classesId)){
						map.put("isChoice", "1");
					}else{
						map.put("isChoice", "0");
					}
					mListData.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		adapter=new ClassesManagerAdapter(this, mListData,uid);
		list.setOnItemClickListener(this);
		// Pull-to-load was enabled above, but both pull actions are switched off here before the
		// adapter is set.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		list.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.am_back:
			bk();
			break;

		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// Position is reduced by one before indexing, so the row at position 1 maps to
			// mListData entry 0.
			Map<String, String> map=mListData.get(position-1);
			classesId=map.get("classesId");
			// Exactly one row ends with isChoice "1": the first entry's map if classesId matches,
			// or every map with an equal classesId.
			for(int i=0;i<mListData.size();i++){
				if(classesId.equals(mListData.get(i).get("classesId"))){
					mListData.get(i).put("isChoice", "1");
				}else{
					mListData.get(i).put("isChoice", "0");
				}
			}
			isLogin="1";
			// The choice is saved right away, not when the screen closes, so other screens reading
			// these keys see it at once.
			setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId", classesId);
			setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesName", map.get("classesName"));
			adapter.notifyDataSetChanged();
	}
	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		switch (kCode) {
		case KeyEvent.KEYCODE_BACK: // 点击返回键
			// bk() sets the result and finishes; super.onKeyDown then still handles the back key.
			bk();
			break;
		}

		return super.onKeyDown(kCode, kEvent);
	}
	private void bk(){
		Intent intent=new Intent(this,KindergartenActivity.class);
		intent.putExtra("isLogin", isLogin);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}

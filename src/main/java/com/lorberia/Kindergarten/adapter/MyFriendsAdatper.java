/*
 * Fills a list of friend rows from string maps read by key: "NiCheng" gives the title, "RoleType"
 * the subtitle, "checkedType" the check mark, and "UserID" and "refreshCount" the avatar. getView
 * reuses a recycled row through the ViewWapper kept in its tag, then sets every widget again from
 * the map at that position. The avatar is first set to a rounded default picture and then passed
 * to FileUtils.loadHeadImg with a URL built from the user ID.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.util.FileUtils;
import com.lorberia.Kindergarten.util.ImageUtils;
import com.lorberia.Kindergarten.util.ParameterUtil;

import java.util.List;
import java.util.Map;

public class MyFriendsAdatper extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> mListAll;
	private LayoutInflater layoutInflater;

	public MyFriendsAdatper(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.mListAll = list;
	}

	@Override
	public int getCount() {
		return mListAll.size();
	}

	@Override
	public Object getItem(int position) {
		return mListAll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewWapper viewWapper;
		if(convertView == null)
		{
			// The inflater is only fetched when a new row has to be built, and rows are inflated
			// without a parent.
			layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.friends_lv_item, null);
			viewWapper = new ViewWapper(convertView);
			convertView.setTag(viewWapper);
		}else{
			viewWapper = (ViewWapper) convertView.getTag();
		}
		
		// Every widget is set on every bind, because a recycled row still shows the values of the
		// item it held before.
		Map<String, String> mMap = mListAll.get(position);
		viewWapper.getStudentItemTvTitle().setText(mMap.get("NiCheng"));
		// Only the exact string "2" picks the first label; any other value, including a missing
		// key (null), picks the second.
		if("2".equals(mMap.get("RoleType"))){
			viewWapper.getStudetItemTvContent().setText("老师");
		}else{
			viewWapper.getStudetItemTvContent().setText("学生");
		}
		// "0" hides the mark, while "1" and "2" pick a drawable; any other value, including null,
		// shows the mark with whatever drawable the view already had.
		if("0".equals(mMap.get("checkedType"))){
			viewWapper.getStudentTvChecked().setVisibility(View.GONE);
		}else{
			viewWapper.getStudentTvChecked().setVisibility(View.VISIBLE);
			if("1".equals(mMap.get("checkedType"))){
				viewWapper.getStudentTvChecked().setImageDrawable(context.getResources().getDrawable(R.drawable.btn_check1));
			}else if("2".equals(mMap.get("checkedType"))){
				viewWapper.getStudentTvChecked().setImageDrawable(context.getResources().getDrawable(R.drawable.btn_check2));
			}
			
		}
		//默认图片
		Bitmap bt = ImageUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.friend_head));
		// The default head is turned into a bitmap, scaled to 150 by 150 and given corners of
		// radius 20 on every bind, so the row shows it until loadHeadImg sets the user's own
		// picture from the header48x48 URL under the user's ID.
		Bitmap bitsale = FileUtils.decodeFile(bt, 150, 150);
		viewWapper.getStudetItemIv().setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitsale, 20));
		//用户头像
		FileUtils.loadHeadImg(context, ParameterUtil.userHeadImg, viewWapper.getStudetItemIv(), ParameterUtil.headUrl+"upload/"+mMap.get("UserID")+"/header/header48x48.jpg", mMap.get("refreshCount"), 1,mMap.get("UserID"));
		return convertView;
	}
	
	/**
	 * Holds a row's root view and looks each child up with findViewById only on the first getter
	 * call, then returns the cached reference.
	 */
	class ViewWapper{
		private View view;
		private ImageView student_item_iv;
		private TextView student_item_tv_title;
		private TextView student_item_tv_content;
		private ImageView student_item_checked;
		public ViewWapper(View view){
			this.view = view;
		}
		
		public ImageView getStudetItemIv(){
			if(student_item_iv == null){
				student_item_iv = (ImageView)view.findViewById(R.id.student_item_iv);
			}
			return student_item_iv;
		}
		
		public TextView getStudentItemTvTitle(){
			if(student_item_tv_title == null){
				student_item_tv_title = (TextView)view.findViewById(R.id.student_item_tv_title);
			}
			return student_item_tv_title;
		}
		
		public TextView getStudetItemTvContent(){
			if(student_item_tv_content == null){
				student_item_tv_content = (TextView)view.findViewById(R.id.student_item_tv_content);
			}
			return student_item_tv_content;
		}
		
		public ImageView getStudentTvChecked(){
			if(student_item_checked == null){
				student_item_checked = (ImageView) view.findViewById(R.id.student_item_checked);
			}
			return student_item_checked;
		}
	}

}

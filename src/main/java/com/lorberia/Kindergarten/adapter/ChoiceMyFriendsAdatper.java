/*
 * Binds friend rows for a selection list from maps holding a nickname, role type, check state,
 * user id and refresh count. The role and check state choose a label and an indicator image. The
 * head image is first set to a rounded default picture and then handed to FileUtils.loadHeadImg
 * with a URL built from the user id. Row views are recycled through a ViewWapper kept in the view
 * tag.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

public class ChoiceMyFriendsAdatper extends BaseAdapter{
	private Context context;
	private List<Map<String, String>> mListAll;
	private LayoutInflater layoutInflater;
	
	public ChoiceMyFriendsAdatper(Context context,List<Map<String, String>> mListAll){
		this.context = context;
		this.mListAll = mListAll;
	}
	public int getCount() {
		return mListAll.size();
	}

	public Object getItem(int position) {
		return mListAll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewWapper viewWapper;
		if(convertView == null){
			layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.choice_friends_lv_item, null);
			viewWapper = new ViewWapper(convertView);
			convertView.setTag(viewWapper);
		}else{
			viewWapper = (ViewWapper) convertView.getTag();
		}
		
		Map<String, String> mMap = mListAll.get(position);
		
		viewWapper.getStudentItemTvTitle().setText(mMap.get("NiCheng"));
		// Only "2" gives the teacher label; any other value, including a missing one, shows the
		// student label.
		if("2".equals(mMap.get("RoleType"))){
			viewWapper.getStudetItemTvContent().setText("老师");
		}else{
			viewWapper.getStudetItemTvContent().setText("学生");
		}
		// "0" hides the indicator and "1" or "2" pick one of two check drawables; any other value,
		// or a missing one, shows the indicator with whatever drawable the recycled view already
		// had.
		if("0".equals(mMap.get("checkedType"))){
			viewWapper.getStudentTvChecked().setVisibility(View.GONE);
		}else{
			viewWapper.getStudentTvChecked().setVisibility(View.VISIBLE);
			if("1".equals(mMap.get("checkedType"))){
				viewWapper.getStudentTvChecked().setImageDrawable(context.getResources().getDrawable(R.drawable.btn_check1));
			}else if("2".equals(mMap.get("checkedType"))){
				Drawable d = context.getResources().getDrawable(R.drawable.btn_check2);
				viewWapper.getStudentTvChecked().setImageDrawable(d);
			}
		}
		
		// The default head is rebuilt on every bind: the drawable becomes a bitmap, goes through
		// FileUtils.decodeFile with 150 by 150 and gets corners of radius 20, so the row holds a
		// default picture before loadHeadImg is called.
		Bitmap defaultBitmap = ImageUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.friend_head));
		Bitmap roundedCornerBitmap = FileUtils.decodeFile(defaultBitmap, 150, 150);
		viewWapper.getStudetItemIv().setImageBitmap(ImageUtils.getRoundedCornerBitmap(roundedCornerBitmap, 20f));
		// For UserID "42" the URL is ParameterUtil.headUrl followed by
		// "upload/42/header/header48x48.jpg"; refreshCount, the constant 1 and the user id are
		// passed alongside.
		FileUtils.loadHeadImg(context, ParameterUtil.userHeadImg, viewWapper.getStudetItemIv(), ParameterUtil.headUrl+"upload/" +
				mMap.get("UserID") + "/header/header48x48.jpg", mMap.get("refreshCount"),1,mMap.get("UserID"));
		return convertView;
	}
	class ViewWapper{
		private View view;
		private ImageView student_item_iv;
		private TextView student_item_tv_title;
		private TextView student_item_tv_content;
		private ImageView student_item_checked;
		
		public ViewWapper(View view){
			this.view = view;
		}

		public ImageView getStudetItemIv() {
			if(student_item_iv == null){
				student_item_iv = (ImageView) view.findViewById(R.id.student_item_iv);
			}
			return student_item_iv;
		}

		public TextView getStudentItemTvTitle() {
			if(student_item_tv_title == null){
				student_item_tv_title = (TextView) view.findViewById(R.id.student_item_tv_title);
			}
			return student_item_tv_title;
		}

		public TextView getStudetItemTvContent() {
			if(student_item_tv_content == null){
				student_item_tv_content = (TextView) view.findViewById(R.id.student_item_tv_content);
			}
			return student_item_tv_content;
		}

		public ImageView getStudentTvChecked() {
			if(student_item_checked == null){
				student_item_checked = (ImageView) view.findViewById(R.id.student_item_checked);
			}
			return student_item_checked;
		}
		
		
	}
	
}

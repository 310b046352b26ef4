/*
 * Binds a list of video maps to cells that each show the map's vName text. Cells alternate by
 * position: even positions get the sd_left background with right-aligned text, and odd ones get
 * sd_right with left-aligned text. Each cell's holder is kept in its tag so that recycled cells
 * reuse the views already found.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberia.Kindergarten.R;

import java.util.List;
import java.util.Map;

//视频列表适配器
public class VideoGridAdapter extends BaseAdapter implements View.OnClickListener{
	private List<Map<String, String>> mList;
	private Context context;
	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private int w,h;
	
	public VideoGridAdapter(Context context, List<Map<String, String>> mList,int h, int w) {
		this.context = context;
		this.mList = mList;
		this.h = h;
		this.w = w;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no cells are shown.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewWapper viewWapper = null;
		if (view == null) {
			inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.video_item, null);
			viewWapper = new ViewWapper(view);
			view.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) view.getTag();
		}
		//按照规则赋值
		Map<String, String> map = mList.get(position);
		viewWapper.getTv_name().setText(map.get("vName"));
		// Parity picks the look: positions 0 and 2 use sd_left, and 1 and 3 use sd_right. Both
		// branches set the background and the gravity because cells are recycled.
		if (position % 2 == 0) {
			viewWapper.getLl_item().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sd_left));
			// Reading the field directly works because getTv_name above has already looked it up
			// for this holder.
			viewWapper.tv_name.setGravity(Gravity.RIGHT);
		}else {
			viewWapper.getLl_item().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sd_right));
			viewWapper.tv_name.setGravity(Gravity.LEFT);
		}
		return view;
	}
	
	class ViewWapper {
		private LinearLayout ll_item;
		private TextView tv_name;
		
		private View view;
		private ViewWapper(View view) {
			this.view = view;
		}
		public LinearLayout getLl_item() {
			if (ll_item == null) {
				ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
			}
			return ll_item;
		}
		public TextView getTv_name() {
			if (tv_name == null) {
				tv_name = (TextView) view.findViewById(R.id.tv_name);
			}
			return tv_name;
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
}

/*
 * Builds the home menu grid. Each of positions 0 to 7 gets a fixed background, an icon looked up
 * by drawable name, a Chinese label, and a tap that opens a matching activity. The list passed in
 * sets only how many cells there are; getView never reads its maps. Each cell's height is forced
 * to itemHeight, and the label shrinks to size 14 when x is below 485. The adapter is itself the
 * click listener: it reads the position back from the cell's tag to choose which activity to
 * start.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberia.Kindergarten.ClassesPhotoActivity;
import com.lorberia.Kindergarten.CreateChoiceActivity;
import com.lorberia.Kindergarten.MyFriendsActivity;
import com.lorberia.Kindergarten.MyPhotoActivity;
import com.lorberia.Kindergarten.NotifyActivity;
import com.lorberia.Kindergarten.PunchCardActivity;
import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.SchoolPhotoActivity;
import com.lorberia.Kindergarten.TrendsActivity;

import java.util.List;
import java.util.Map;

public class GridAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<Map<String, String>> mList;
	private LayoutInflater inflater;
	/**
	 * Pixel height applied to every cell's layout params on each bind.
	 */
	private int itemHeight;
	/**
	 * Read only in getGridItemTv, where it is compared with 485.
	 */
	private int x;

	public GridAdapter(Context context, List<Map<String, String>> mList,
			int itemHeight, int x) {
		super();
		this.context = context;
		this.mList = mList;
		this.itemHeight = itemHeight;
		this.x = x;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of throwing.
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
			view = inflater.inflate(R.layout.grid_item, null);
			viewWapper = new ViewWapper(view);
			view.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) view.getTag();
		}
		RelativeLayout grid_item_rela = viewWapper.getGridItemRela();
		// The cast needs the cell's parent in grid_item to be a LinearLayout, otherwise it throws
		// ClassCastException. Width and height are set again on every bind, so a recycled cell
		// picks up the current itemHeight.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grid_item_rela
				.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = itemHeight;
		grid_item_rela.setLayoutParams(params);
		ImageView grid_item_iv = viewWapper.getGridItemIv();
		TextView grid_item_tv = viewWapper.getGridItemTv();
		// The position is stored as an Integer tag; onClick turns it back into a number. Position
		// 3 becomes "3", then 3, which opens CreateChoiceActivity.
		grid_item_rela.setTag(position);
		grid_item_rela.setOnClickListener(this);
		// Labels by position: 0 my album, 1 class album, 2 school album, 3 share photos, 4 my
		// friends, 5 my messages, 6 campus notices, 7 check-in records.
		switch (position) {
		case 0:
			grid_item_rela.setBackgroundResource(R.drawable.home_bg1);
			// getIdentifier resolves the drawable by name at runtime and returns 0 when no
			// drawable has that name.
			grid_item_iv.setImageResource(context.getResources().getIdentifier(
					"home_my", "drawable", context.getPackageName()));
			grid_item_tv.setText("我的相册");
			break;
		case 1:
			grid_item_rela.setBackgroundResource(R.drawable.home_bg2);
			grid_item_iv
					.setImageResource(context.getResources().getIdentifier(
							"home_class", "drawable",
							context.getPackageName()));
			grid_item_tv.setText("班级相册");
			break;
		case 2:
			grid_item_rela.setBackgroundResource(R.drawable.home_bg2);
			grid_item_iv.setImageResource(context.getResources().getIdentifier(
					"home_school", "drawable", context.getPackageName()));
			grid_item_tv.setText("学校相册");
			break;
		case 3:
			grid_item_rela.setBackgroundResource(R.drawable.home_bg1);
			grid_item_iv.setImageResource(context.getResources().getIdentifier(
					"home_camera", "drawable", context.getPackageName()));
			grid_item_tv.setText("分享照片");
			break;
		case 4:
			grid_item_rela.setBackgroundResource(R.drawable.home_bg2);
			grid_item_iv.setImageResource(context.getResources().getIdentifier(
					"home_friend", "drawable", context.getPackageName()));
			grid_item_tv.setText("我的好友");
			break;
		case 5:
			grid_item_rela.setBackgroundResource(R.drawable.home_bg2);
			grid_item_iv.setImageResource(context.getResources().getIdentifier(
					"home_news", "drawable", context.getPackageName()));
			grid_item_tv.setText("我的消息");
			break;
		case 6:
			grid_item_rela.setBackgroundResource(R.drawable.home_bg2);
			grid_item_iv.setImageResource(context.getResources().getIdentifier(
					"home_notice", "drawable", context.getPackageName()));
			grid_item_tv.setText("校园通知");
			break;
		case 7:
			grid_item_rela.setBackgroundResource(R.drawable.home_bg2);
			grid_item_iv.setImageResource(context.getResources().getIdentifier(
					"home_notes", "drawable", context.getPackageName()));
			grid_item_tv.setText("打卡记录");
			break;
		// Positions above 7 get no background, icon or text set here.
		default:
			break;
		}
		return view;
	}

	class ViewWapper {
		private View view;
		private RelativeLayout grid_item_rela;
		private ImageView grid_item_iv;
		private TextView grid_item_tv;

		private ViewWapper(View view) {
			this.view = view;
		}

		private RelativeLayout getGridItemRela() {
			if (grid_item_rela == null) {
				grid_item_rela = (RelativeLayout) view
						.findViewById(R.id.grid_item_rela);
			}
			return grid_item_rela;
		}

		private ImageView getGridItemIv() {
			if (grid_item_iv == null) {
				grid_item_iv = (ImageView) view.findViewById(R.id.grid_item_iv);
			}
			return grid_item_iv;
		}

		private TextView getGridItemTv() {
			if (grid_item_tv == null) {

				grid_item_tv = (TextView) view.findViewById(R.id.grid_item_tv);
				// The text size is set only when the view is first looked up, so it applies for
				// the life of that cell.
				if (x < 485) {
					grid_item_tv.setTextSize(14);
				}
				grid_item_tv = (TextView) view.findViewById(R.id.grid_item_tv);
			}
			return grid_item_tv;
		}
	}

	@Override
	public void onClick(View v) {
		// Tag values outside 0 to 7 match no case, so nothing opens.
		int type = Integer.parseInt(v.getTag().toString());
		switch (type) {
		// Each case starts the activity paired with the label shown at the same position in
		// getView.
		case 0:
			Intent intent0 = new Intent(context, MyPhotoActivity.class);
			context.startActivity(intent0);
			break;
		case 1:
			Intent intent1 = new Intent(context, ClassesPhotoActivity.class);
			context.startActivity(intent1);
			break;
		case 2:
			Intent intent2 = new Intent(context, SchoolPhotoActivity.class);
			context.startActivity(intent2);
			break;
		case 3:
			Intent intent3 = new Intent(context, CreateChoiceActivity.class);
			context.startActivity(intent3);
			break;
		case 4:
			Intent intent4 = new Intent(context, MyFriendsActivity.class);
			context.startActivity(intent4);
			break;
		case 5:
			Intent intent5 = new Intent(context, TrendsActivity.class);
			context.startActivity(intent5);
			break;
		case 6:
			Intent intent6 = new Intent(context, NotifyActivity.class);
			context.startActivity(intent6);
			break;
		case 7:
			Intent intent7 = new Intent(context, PunchCardActivity.class);
			context.startActivity(intent7);
			break;
		}
	}

}

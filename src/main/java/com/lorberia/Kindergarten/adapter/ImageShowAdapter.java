/*
 * Shows a grid of images whose file paths come from each map's "_data" key. Each image is loaded
 * through ImageManager2 at itemWidth by itemWidth, with a placeholder shown until it loads. A
 * checkbox is ticked when "isChoose" is "1". Cells are reused, and a ViewWapper held as each
 * cell's tag caches its child lookups.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.util.ImageManager2;

import java.util.List;
import java.util.Map;

public class ImageShowAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> mList;
	/**
	 * Used both as the requested image size and as the cell height.
	 */
	private int itemWidth;

	public ImageShowAdapter(Context context,
			List<Map<String, String>> mList, int itemWidth) {
		super();
		this.context = context;
		this.mList = mList;
		this.itemWidth = itemWidth;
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
			view = LayoutInflater.from(context).inflate(R.layout.image_item, null);
			viewWapper = new ViewWapper(view);
			view.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) view.getTag();
		}

		Map<String, String> mMap = mList.get(position);
		ImageView imageView =viewWapper.getImageItemIv();
		CheckBox checkBox = viewWapper.getImageItemIvChoose();

		// The path, the placeholder resource and a target size of itemWidth by itemWidth are
		// passed on every bind, including for recycled cells.
		ImageManager2.from(context).displayImage(imageView,
				mMap.get("_data"), R.drawable.placeholder, itemWidth, itemWidth);

		// Any other value, including a missing key, clears the box; both states are set because a
		// recycled cell may still show an earlier tick.
		if ("1".equals(mMap.get("isChoose"))) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		RelativeLayout image_item_rela = viewWapper.getImageItemRela();
		// New layout params are set on each bind, fixing the cell height to itemWidth to match the
		// requested image size.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, itemWidth);
		image_item_rela.setLayoutParams(params);

		return view;
	}
	
	/**
	 * Held as the cell's tag; each getter looks up its child only once.
	 */
	class ViewWapper {
		private View view;
		private ImageView image_item_iv;
		private CheckBox image_item_cb_choose;
		private RelativeLayout image_item_rela;

		private ViewWapper(View view) {
			this.view = view;
		}
		
		private ImageView getImageItemIv() {
			if (image_item_iv == null) {
				image_item_iv = (ImageView) view.findViewById(R.id.image_item_iv);
			}
			return image_item_iv;
		}
		
		private CheckBox getImageItemIvChoose() {
			if (image_item_cb_choose == null) {
				image_item_cb_choose = (CheckBox) view.findViewById(R.id.image_item_cb_choose);
			}
			return image_item_cb_choose;
		}
		
		private RelativeLayout getImageItemRela() {
			if (image_item_rela == null) {
				image_item_rela = (RelativeLayout) view.findViewById(R.id.image_item_rela);
			}
			return image_item_rela;
		}
		
	}

}

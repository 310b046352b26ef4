/*
 * Binds each map in the list to a reused row that shows one of two blocks. When "listType" is "1",
 * the top block shows author, start time, source, content and an image read from local storage and
 * scaled to width w. Otherwise the bottom block shows a creation time, content and nickname. The
 * image file is looked up by the last path segment of "fileUrl" under ParameterUtil.detailImgPath,
 * so only files already on disk appear. Tapping a loaded image sends a message to the handler
 * given to the constructor.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.util.FileUtils;
import com.lorberia.Kindergarten.util.ImageUtils;
import com.lorberia.Kindergarten.util.ParameterUtil;

import java.util.List;
import java.util.Map;

public class DetailAdatper extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> mListAll;
	/**
	 * Target width in pixels for each row image; the image's height is derived from it so the
	 * aspect ratio is kept.
	 */
	private int w;
	private int h;
	private LayoutInflater layoutInflater;
	/**
	 * Receives a message with what set to 1 when a loaded image is tapped; the message carries no
	 * position or item.
	 */
	private Handler handler;
	
	// 构造
	public DetailAdatper(Context context, final List<Map<String, String>> mListAll, int w, int h, Handler handler) {
		this.context = context;
		this.mListAll = mListAll;
		this.w = w;
		this.h = h;
		this.handler = handler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewWapper as its tag, so child lookups happen once
		// per inflated row rather than on every bind.
		View view = convertView;
		ViewWapper viewWapper = null;
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.detail_item, null);
			viewWapper = new ViewWapper(view);
			view.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) view.getTag();
		}
		
		Map<String, String> mMap = mListAll.get(position);
		// Any listType other than "1", including a missing one, takes the bottom block. Both
		// visibilities are set on every bind because a recycled row may have shown the other
		// block.
		if ("1".equals(mMap.get("listType"))) {
			viewWapper.getItem_top().setVisibility(View.VISIBLE);
			viewWapper.getItem_bottom().setVisibility(View.GONE);
			
			viewWapper.getM_author().setText(mMap.get("NiCheng"));
			viewWapper.getM_date().setText(mMap.get("startTime"));
			viewWapper.getM_from().setText(mMap.get("source"));
			viewWapper.getM_comment().setText("0");
			viewWapper.getCon_centent().setText(mMap.get("infoStreamContent"));
			
			String imgPath = ParameterUtil.detailImgPath + mMap.get("fileUrl").substring(mMap.get("fileUrl").lastIndexOf("/") + 1);
			
			// BitmapFactory returns null when the file is absent or cannot be decoded, and that
			// selects the placeholder branch.
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			try {
				Bitmap bitsale=null;
				if (bitmap != null) {
					// The height keeps the source aspect ratio using integer division: an 800 by
					// 600 bitmap with w of 400 gives 600 * 400 / 800 = 300.
					bitsale = FileUtils.decodeFile(bitmap, w, bitmap.getHeight() * w / bitmap.getWidth());
					viewWapper.getDetail_image().setImageBitmap(bitsale);
					// A new listener is attached on every bind and replaces the one left from the
					// row's earlier item.
					viewWapper.getDetail_image().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Message msg = Message.obtain();
							msg.what=1;
							handler.sendMessage(msg);
						}
					});
				} else {
					// With no local file the placeholder drawable is scaled the same way, and a click
					// listener from an earlier use of this view is removed.
					viewWapper.getDetail_image().setOnClickListener(null);
					bitmap = ImageUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.friend_head));
					bitsale=FileUtils.decodeFile(bitmap,
							w, bitmap.getHeight()*w/ bitmap.getWidth());
					viewWapper.getDetail_image().setImageBitmap(bitsale);
				}
			} catch (Exception e) {
				// Any exception while scaling or setting the image falls back to the placeholder,
				// scaled to width w in the same way.
				e.printStackTrace();
				Bitmap bitm=ImageUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.friend_head));
				Bitmap bitsale=FileUtils.decodeFile(bitm,
						w, bitm.getHeight()*w/bitm.getWidth());
				viewWapper.getDetail_image().setImageBitmap(bitsale);
			}
			
		} else {
			viewWapper.getItem_top().setVisibility(View.GONE);
			viewWapper.getItem_bottom().setVisibility(View.VISIBLE);
			
			// The bottom block reads other keys of the same map and shows no image.
			viewWapper.getDetail_date().setText(mMap.get("keyCreateTime"));
			viewWapper.getDetail_title().setText(mMap.get("keyContent"));
			viewWapper.getDetail_username().setText(mMap.get("NiCheng")+":");
			
		}	
		
		return view;
	}
	
	/**
	 * Held as the row view's tag; each getter calls findViewById only on first use and returns the
	 * cached child after that.
	 */
	class ViewWapper {

		private View view;
		private ImageView detail_image;
		private LinearLayout item_top;
		private LinearLayout item_bottom;
		private TextView m_from;
		private TextView m_date;
		private TextView m_comment;
		private TextView con_centent;
		private TextView m_author;
		private TextView detail_username;
		private TextView detail_title;
		private TextView detail_date;
		

		public ViewWapper(View view) {
			this.view = view;
		}
		
		// 相册详情图片
		public ImageView getDetail_image() {
			if (detail_image == null) {
				detail_image = (ImageView) view.findViewById(R.id.detail_image);
			}
			return detail_image;
		}	
		
		public LinearLayout getItem_top() {
			if (item_top == null) {
				item_top = (LinearLayout) view.findViewById(R.id.item_top);
			}
			return item_top;
		}
		
		public LinearLayout getItem_bottom() {
			if (item_bottom == null) {
				item_bottom = (LinearLayout) view.findViewById(R.id.item_bottom);
			}
			return item_bottom;
		}
		
		public TextView getM_from() {
			if (m_from == null) {
				m_from = (TextView) view.findViewById(R.id.m_from);
			}
			return m_from;
		}
		
		public TextView getM_date() {
			if (m_date == null) {
				m_date = (TextView) view.findViewById(R.id.m_date);
			}
			return m_date;
		}
		public TextView getM_comment() {
			if (m_comment == null) {
				m_comment = (TextView) view.findViewById(R.id.m_comment);
			}
			return m_comment;
		}
		
		public TextView getCon_centent() {
			if (con_centent ==null) {
				con_centent = (TextView) view.findViewById(R.id.con_centent);
			}
			return con_centent;
		}
		
		public TextView getM_author() {
			if (m_author ==null) {
				m_author = (TextView) view.findViewById(R.id.m_author);
			}
			return m_author;
		}
		
		public TextView getDetail_username() {
			if (detail_username ==null) {
				detail_username = (TextView) view.findViewById(R.id.detail_username);
			}
			return detail_username;
		}
		
		public TextView getDetail_title() {
			if (detail_title ==null) {
				detail_title = (TextView) view.findViewById(R.id.detail_title);
			}
			return detail_title;
		}
		
		public TextView getDetail_date() {
			if (detail_date ==null) {
				detail_date = (TextView) view.findViewById(R.id.detail_date);
			}
			return detail_date;
		}
		

	}
	
}

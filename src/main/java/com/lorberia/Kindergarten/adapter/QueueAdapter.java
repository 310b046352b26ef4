/*
 * Lists QueueItem entries from a LinkedList, showing each item's send state text and content.
 * remove and addFirst change that list and call notifyDataSetChanged so the view redraws. Tapping
 * the state sends message what=2 and tapping delete sends what=1, both with the row position in
 * arg1, and delete first closes any opened swipe items.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.bean.QueueItem;
import com.lorberia.Kindergarten.swipelistview.SwipeListView;

import java.util.LinkedList;

public class QueueAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list object is kept and edited directly by remove and addFirst.
	 */
	private LinkedList<QueueItem> mData;
	private SwipeListView mListView;
	private Handler handler;

	public QueueAdapter(Context context, LinkedList<QueueItem> data, SwipeListView listview,Handler handler) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mListView = listview;
		this.handler = handler;
	}

	/**
	 * A position at or past the end is ignored, while a negative position reaches
	 * LinkedList.remove.
	 */
	public void remove(int position) {
		if (position < mData.size()) {
			mData.remove(position);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * contains and remove both match by equals, and the view is only refreshed when a match was
	 * found.
	 */
	public void remove(QueueItem item) {
	    if (mData.contains(item)) {
	        mData.remove(item);
	        notifyDataSetChanged();
	    }
	}

	/**
	 * An item that is already present is moved to the front instead of being added a second time.
	 */
	public void addFirst(QueueItem item) {
		if(mData.contains(item)){
			mData.remove(item);
		}
		mData.addFirst(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QueueItem item = mData.get(position);
		ViewWapper viewWapper;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.queue_listview_item, null);
			viewWapper = new ViewWapper(convertView);
			convertView.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) convertView.getTag();
		}
		// Only states 1, 2 and 3 set a text; any other value leaves the text a recycled row
		// already showed.
		if(item.getSendState() == 1){
			viewWapper.getQueue_state().setText("未发送");
		}else if(item.getSendState() == 2){
			viewWapper.getQueue_state().setText("正在发送");
		}else if(item.getSendState() == 3){
			viewWapper.getQueue_state().setText("发送失败");
		}
		// The position is written to the tag on every bind and read back on click, so a recycled
		// row reports its current position.
		viewWapper.getQueue_state().setTag(position);
		viewWapper.getQueue_state().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = Integer.parseInt(v.getTag().toString());
				Message message = new Message();
				message.what = 2;
				message.arg1 = p;
				handler.sendMessage(message);
			}
		});
		viewWapper.getQueue_con().setText(item.getContent());
		viewWapper.getDeleteBtn().setTag(position);
		viewWapper.getDeleteBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = Integer.parseInt(v.getTag().toString());
				// The list view may be null; when it is set, opened swipe items are closed before
				// the handler is told to delete.
				if(mListView!=null){
					mListView.closeOpenedItems();
				}
				Message message = new Message();
				message.what = 1;
				message.arg1 =p;
				handler.sendMessage(message);
			}
		});
		return convertView;
	}
	
	class ViewWapper {
		private View view;
		private TextView queue_state;
		private TextView queue_con;
		private Button deleteBtn;
		private ViewWapper(View view) {
			this.view = view;
		}

		public TextView getQueue_state() {
			if (queue_state == null) {
				queue_state = (TextView) view.findViewById(R.id.queue_state);
			}
			return queue_state;
		}
		
		public TextView getQueue_con() {
			if (queue_con == null) {
				queue_con = (TextView) view.findViewById(R.id.queue_con);
			}
			return queue_con;
		}

		public Button getDeleteBtn() {
			if (deleteBtn == null) {
				deleteBtn = (Button) view.findViewById(R.id.recent_del_btn);
			}
			return deleteBtn;
		}
	}
}

/*
 * Shows RecentItem rows in a SwipeXListView, each with a front part showing the name and avatar
 * and a back part holding a delete button sized to right_width. For an item whose getCurLogin is
 * 1, a state icon is shown and the back part is hidden, so that row offers no delete. Tapping the
 * front sends message what=2 and tapping delete sends what=1, each with the row position in arg1.
 * ArrayAdapter serves getItem from the same list that is also kept in objects.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.bean.RecentItem;
import com.lorberia.Kindergarten.util.FileUtils;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.widget.dulistview.SwipeXListView;

import java.util.LinkedList;

public class RecentAdapter extends ArrayAdapter<RecentItem> {
    
    /**
     * The width given to the back part in its layout params, applied on every bind.
     */
    private int mRightWidth = 0;
 
    private Context mContext;
    private LayoutInflater mInflater;
    private SwipeXListView swipeListView;
    private LinkedList<RecentItem> objects;
    private Handler handler;
    
   
    public RecentAdapter(Context context, int textViewResourceId, LinkedList<RecentItem> objects, SwipeXListView swipeListView, int right_width,Handler handler) {
        super(context, textViewResourceId, objects);
        mContext = context;
        this.mRightWidth = right_width;
        this.swipeListView = swipeListView;
        this.objects = objects;
        this.handler = handler;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and false gives the row layout params from the parent
            // without attaching it.
            convertView = mInflater.inflate(R.layout.package_row, parent, false);
            holder = new ViewHolder();
            holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
            holder.mFrontText = (TextView) convertView.findViewById(R.id.recent_list_item_name);
            holder.back = (LinearLayout) convertView.findViewById(R.id.back);
            holder.mBackDelete = (Button) convertView.findViewById(R.id.example_row_b_action_2);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.icon_state = (ImageView)convertView.findViewById(R.id.icon_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecentItem item = getItem(position);
        holder.mFrontText.setText(item.getNiCheng());
        if(item.getCurLogin()==1){
        	holder.icon_state.setVisibility(View.VISIBLE);
        	holder.back.setVisibility(View.GONE);
        	// The listener is cleared because a recycled row may still carry the delete listener
        	// of an item that could be removed.
        	holder.mBackDelete.setOnClickListener(null);
        }else{
        	holder.icon_state.setVisibility(View.GONE);
        	holder.back.setVisibility(View.VISIBLE);
        	// The position goes in the tag so the click handler reports the row it is bound to
        	// now.
        	holder.mBackDelete.setTag(position);
            holder.mBackDelete.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				int p = Integer.parseInt(v.getTag().toString());
    				Message message=new Message();
    				message.what=1;
    				message.arg1=p;
    				handler.sendMessage(message);
    			}
    		});
        }
        // The avatar URL is built from the user ID, and the item's refresh count is passed along
        // with it.
        FileUtils.loadHeadImg(mContext, ParameterUtil.userHeadImg, holder.icon, ParameterUtil.headUrl+"upload/"+item.getUserId()+"/header/header48x48.jpg", item.getRefreshCount(), 0,item.getUserId());
 
    	// The back part's width is set again on every bind, so recycled rows keep the same width.
    	LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        //重设container宽度
        holder.back.setLayoutParams(lp2);
        
        // Same tag pattern as the delete button, so recycled rows report their current position.
        holder.front.setTag(position);
        holder.front.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = Integer.parseInt(v.getTag().toString());
				Message message=new Message();
				message.what=2;
				message.arg1=p;
				handler.sendMessage(message);
			}
		});
        
        return convertView;
    }
 
    /**
     * Every field is filled once when the row is inflated and then reused through the view's tag.
     */
    class ViewHolder {
    	RelativeLayout front;
        TextView mFrontText;
        LinearLayout back;
        Button mBackDelete;
        ImageView icon;
        ImageView icon_state;
    }
}

/*
 * A LinearLayout holding one square ImageView, which shows a default head drawable until a caller
 * replaces it through getImageView or attaches a click listener. Each constructor runs init, which
 * builds the view and its layout params, before onResume adds it, since addView needs both to
 * exist.
 */
package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorberia.Kindergarten.R;

public class LoadStateView extends LinearLayout {
	//用于记载状态图片
	private ImageView imageView;
	//上下文
	private Context context;
	
	private LayoutParams layoutParamImg;
	//宽度
	private int w;
	//高度
	private int h;
	 
	public LoadStateView(Context context,int w,int h) {
		super(context);
		this.context = context;
		this.w = w;
		this.h = h;
		init();
		onResume();
	}
	
	public LoadStateView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		onResume();
	}
	
	public ImageView getImageView(){
		return imageView;
	}
	
	private void init(){
		// The side is a third of the given width minus a margin dimension; for example, w=900 and
		// a 10px margin give a 290px square.
		int imageSize =  w/3- (int)context.getResources().getDimension(R.dimen.view_width_right_margin);
		//每个图片显示的位置
		layoutParamImg = new LayoutParams(imageSize, imageSize);
		layoutParamImg.setMargins(1, 1, 1, 1);
		
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.friend_head);
		
	}
	
	private void onResume(){
		addView(imageView,layoutParamImg);
	}
	
	/**
     * 加载完成之后的图片点击事件
     * @param l
     */
    public void setOnDetailMoreClickListener(View.OnClickListener l){
    	imageView.setOnClickListener(l);
    }
}

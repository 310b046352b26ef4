/*
 * Shows a feed of activity entries, one row per map, each with an avatar, a date and a text built
 * from the author name, entry type and content. For each row, getView picks one of two layouts.
 * When the entry's author ID equals the current userid, it shows the second layout with the
 * current user's own avatar; otherwise it shows the first layout with the author's avatar and a
 * receive-state marker. Avatars load through FileUtils.loadHeadImg, and tapping one opens
 * MyPhotoActivity for that person through chageActivityInPerson. loadDrawable and MyAsyncTask hold
 * a separate cache, local-file and download path that rounds the avatar's corners.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberia.Kindergarten.MyPhotoActivity;
import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.bean.TrendsBean;
import com.lorberia.Kindergarten.util.FileUtils;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.PicturePro;
import com.lorberia.Kindergarten.util.SystemOut;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrendsAdapter extends BaseAdapter{
	
	private List<Map<String, String>> mList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Keys are local file paths, filled by MyAsyncTask after a download; soft references let the
	 * bitmaps be reclaimed when memory is low.
	 */
	public Map<String,SoftReference<Bitmap>> imageCache;
	private String userName,userid;
	/**
	 * This count is passed to loadHeadImg only for the current user's own avatar; rows for other
	 * authors use the count stored in their own map.
	 */
	private String refreshCount;
	
	public TrendsAdapter(Context context, List<Map<String, String>> mList,
			String userName,String userid,String refreshCount) {
		this.context = context;
		this.mList = mList;
		this.userName = userName;
		this.userid = userid;
		imageCache = new HashMap<String,SoftReference<Bitmap>>();
		this.refreshCount = refreshCount;
	}

	@Override
	public int getCount() {
		return mList.size();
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
			view = inflater.inflate(R.layout.trend_item1, null);
			viewWapper = new ViewWapper(view);
			view.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) view.getTag();
		}

		// The map is final so that the click listeners below read the entry bound now; the
		// listeners are replaced on every bind, so a recycled row opens the right person.
		final Map<String, String> mMap = mList.get(position);

		LinearLayout trend_my_linear = viewWapper.getTrendMyLinear(); 
		LinearLayout trend_you_linear = viewWapper.getTrendYouLinear();
		
		TextView trend_tv = viewWapper.getTrendTv();//my
		ImageView trend_iv = viewWapper.getTrendIv();
		// The avatar is cleared on each bind so that a recycled row does not keep the previous
		// entry's avatar.
		trend_iv.setImageDrawable(null);
		trend_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chageActivityInPerson(mMap.get(TrendsBean.key_iAuthorID),mMap.get(TrendsBean.key_AuthorName));
			}
		});
		TextView trend_tv_nameYou = viewWapper.getTrendTvNameYou();
		TextView trend_tv_reply = viewWapper.getTrendReply();
		TextView trend_tv_content = viewWapper.getTrendTvContent();
		
		TextView trend_tv1 = viewWapper.getTrendTvOne();
		ImageView trend_iv1  = viewWapper.getTrendIvOne();
		trend_iv1.setImageDrawable(null);
		trend_iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the current user's own entries, this avatar click opens the receiver rather
				// than the author.
				chageActivityInPerson(mMap.get(TrendsBean.key_ReciveUserID),mMap.get(TrendsBean.key_ReciveName));
			}
		});
		TextView trend_tv_nameYou1 = viewWapper.getTrendTvNameYouOne();
		viewWapper.getTrendReplyOne();
		TextView trend_tv_content1 = viewWapper.getTrendTvContentOne();
		
		// For data type "1" the name is followed by a photo mention and a line break; otherwise it
		// is followed by a colon. For example, author A with content hi gives "A: hi ".
		String typeName;
		if (mMap.get(TrendsBean.key_iDataType).equals("1")) {
			typeName = " @我的照片\n";
		} else {
			typeName = ": ";
		}
		
		// The layout is chosen by comparing the author ID with the current userid; the other
		// layout is set to GONE so only one of the two is shown.
		if (mMap.get(TrendsBean.key_iAuthorID).equals(userid)) {
			//我的动态
			trend_my_linear.setVisibility(View.GONE);
			trend_you_linear.setVisibility(View.VISIBLE);
			
			trend_tv1.setText(mMap.get(TrendsBean.key_SendDate));
			trend_tv_nameYou1.setText(mMap.get(TrendsBean.key_iContent));
			
			String type;
			if (mMap.get(TrendsBean.key_iDataType).equals("1")) {
				type = "的照片 ";
			} else {
				type = " ";
			}
			// For example, author A with a type other than "1" and content hi gives "@A hi "; type
			// "1" puts the photo suffix after the name instead.
			trend_tv_content1.setText("@"+mMap.get(TrendsBean.key_AuthorName)+type+mMap.get(TrendsBean.key_iContent)+" ");
			// The default head is set first, so the row shows it whenever loadHeadImg does not
			// replace it.
			trend_iv1.setImageResource(R.drawable.friend_head);
			// The avatar url is headUrl + "upload/" + userid + "/header/header48x48.jpg", so
			// userid 42 gives headUrl + "upload/42/header/header48x48.jpg". The adapter's own
			// refreshCount and the userid are passed with it.
			FileUtils.loadHeadImg(context,ParameterUtil.userHeadImg,trend_iv1,ParameterUtil.headUrl + "upload/" + userid + "/header/header48x48.jpg",refreshCount,1,userid);
			
		} else {
			//非我的动态
			trend_my_linear.setVisibility(View.VISIBLE);
			trend_you_linear.setVisibility(View.GONE);
			
			// Receive state "0" shows the iv_unfinish marker and any other value hides it; both
			// branches are needed because rows are recycled.
			if (mMap.get(TrendsBean.key_ReciveState).equals("0")) {
				viewWapper.getIv_unfinish().setVisibility(View.VISIBLE);
			} else {
				viewWapper.getIv_unfinish().setVisibility(View.GONE);
			}
			
			trend_tv.setText(mMap.get(TrendsBean.key_SendDate));
			trend_tv_content.setText(mMap.get(TrendsBean.key_iContent));
			
			// The reply line is hidden on every bind of this layout.
			trend_tv_reply.setVisibility(View.GONE);
			
			trend_tv_nameYou.setText(mMap.get(TrendsBean.key_AuthorName)+typeName+mMap.get(TrendsBean.key_iContent)+" "); //名字
			// Here the url, refresh count and ID all come from the entry's own key_AuthorID and
			// key_refreshCount values, not from the current user.
			FileUtils.loadHeadImg(context,ParameterUtil.userHeadImg,trend_iv,ParameterUtil.headUrl + "upload/" + mMap.get(TrendsBean.key_AuthorID) + "/header/header48x48.jpg",mMap.get(TrendsBean.key_refreshCount),1,mMap.get(TrendsBean.key_AuthorID));
		}
		return view;
	}
	
	/**
	 * Finds each child view on first use and keeps it, so recycled rows skip findViewById; the
	 * holder is stored in the row's tag.
	 */
	class ViewWapper {
		private LinearLayout trend_my_linear;
		private LinearLayout trend_you_linear;
		//my
		private ImageView trend_iv,iv_unfinish;
		private TextView trend_tv,trend_tv_nameYou,trend_tv_reply,trend_tv_content;
		//you
		private TextView trend_tv1,trend_tv_nameYou1,trend_tv_reply1,trend_tv_content1;
		private ImageView trend_iv1;

		private View view;

		private ViewWapper(View view) {
			this.view = view;
		}

		private LinearLayout getTrendMyLinear() {
			if (trend_my_linear == null) {
				trend_my_linear = (LinearLayout) view.findViewById(R.id.trend_my_linear);
			}
			return trend_my_linear;
		}
		
		private LinearLayout getTrendYouLinear() {
			if (trend_you_linear == null) {
				trend_you_linear = (LinearLayout) view.findViewById(R.id.trend_you_linear);
			}
			return trend_you_linear;
		}
		
		private TextView getTrendTvOne() {
			if (trend_tv1 == null) {
				trend_tv1 = (TextView) view.findViewById(R.id.trend_tv1);
			}
			return trend_tv1;
		}
		
		private ImageView getTrendIvOne() {
			if (trend_iv1 == null) {
				trend_iv1 = (ImageView) view.findViewById(R.id.trend_iv1);
			}
			return trend_iv1;
		}
		
		private TextView getTrendTvNameYouOne() {
			if (trend_tv_nameYou1 == null) {
				trend_tv_nameYou1 = (TextView) view.findViewById(R.id.trend_tv_nameYou1);
			}
			return trend_tv_nameYou1;
		}

		private TextView getTrendReplyOne() {
			if (trend_tv_reply1 == null) {
				trend_tv_reply1 = (TextView) view.findViewById(R.id.trend_tv_reply1);
			}
			return trend_tv_reply1;
		}
		
		private TextView getTrendTvContentOne() {
			if (trend_tv_content1 == null) {
				trend_tv_content1 = (TextView) view.findViewById(R.id.trend_tv_content1);
			}
			return trend_tv_content1;
		}
		
		private TextView getTrendTv() {
			if (trend_tv == null) {
				trend_tv = (TextView) view.findViewById(R.id.trend_tv);
			}
			return trend_tv;
		}
		
		public ImageView getIv_unfinish() {
			if (iv_unfinish == null) {
				iv_unfinish = (ImageView) view.findViewById(R.id.iv_unfinish);
			}
			return iv_unfinish;
		}

		private ImageView getTrendIv() {
			if (trend_iv == null) {
				trend_iv = (ImageView) view.findViewById(R.id.trend_iv);
			}
			return trend_iv;
		}
		
		private TextView getTrendTvNameYou() {
			if (trend_tv_nameYou == null) {
				trend_tv_nameYou = (TextView) view.findViewById(R.id.trend_tv_nameYou);
			}
			return trend_tv_nameYou;
		}
		
		private TextView getTrendReply() {
			if (trend_tv_reply == null) {
				trend_tv_reply = (TextView) view.findViewById(R.id.trend_tv_reply);
			}
			return trend_tv_reply;
		}
		
		private TextView getTrendTvContent() {
			if (trend_tv_content == null) {
				trend_tv_content = (TextView) view.findViewById(R.id.trend_tv_content);
			}
			return trend_tv_content;
		}
	}
	
	/**
	 * Looks in the soft-reference cache by imageUrl first, then decodes imageUrl as a local file,
	 * and starts a background download only when both fail. Every bitmap it shows gets rounded
	 * corners of radius 30f.
	 */
	private void loadDrawable(String imageUrl,final ImageView imageView,String imgName){
		//如果缓存过就从缓存中取出数据   
        if(imageCache.containsKey(imageUrl)){   
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);   
            Bitmap bitmap2 = softReference.get();   
            if(bitmap2 != null){   
            	imageView.setImageBitmap(PicturePro.getRoundedCornerBitmap(bitmap2,30f));//头像圆角处理
                return ;   
            }
        }
        
		Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(PicturePro.getRoundedCornerBitmap(bitmap,30f));
			return ;
		}
		
		new MyAsyncTask().execute(imageView,ParameterUtil.userHeadImg,imgName);
	}
	
	//参数 doInBackground:imageView, 本地存储地址, 图片名
	class MyAsyncTask extends AsyncTask<Object, Void, Bitmap>{
		private ImageView imageView;
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			imageView = (ImageView)params[0];
			String localPath = (String)params[1];//本地存储地址
			String imgName = (String)params[2];//图片名
			
			// The request asks the showImage service for imgName with fixed image type 2 and size
			// type 5, and adds the webVali value.
			StringBuffer strb = new StringBuffer(ParameterUtil.webServiceUrl);
			strb.append("showImage!showImage.do?imageName=");
			strb.append(imgName);
			strb.append("&imageType=2&imageSizeType=5");
			strb.append("&webVali=");
			strb.append(ParameterUtil.webVali);
			
			// The saved file name is the second '/'-separated segment: imgName a/b.jpg is stored
			// as localPath + b.jpg. This runs before the try, so imgName must have text after a
			// '/'.
			String path = imgName.split("/")[1];
			try{
				File userImgDir = new File(localPath);
				if (!userImgDir.exists()) {
					userImgDir.mkdirs();
				}
				
				FileUtils fu = new FileUtils();
				fu.downloadIs(strb.toString(),localPath + path);
				
				//从新加载到UI上
				bitmap = BitmapFactory.decodeFile(localPath + path);
				//添加缓存
				imageCache.put(localPath + path, new SoftReference<Bitmap>(bitmap));
				
			}catch (Exception e) {
				SystemOut.println("loadHeadImg读取网上图片异常:" + e.getMessage());
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result, from a failed download or decode, leaves the current image in place.
			if (result != null) {
				imageView.setImageBitmap(PicturePro.getRoundedCornerBitmap(result,30f));
			}
		}
	}
	
	/**
	 * Opens MyPhotoActivity for the chosen person, passing the ID and name along with otherType
	 * "1".
	 */
	private void chageActivityInPerson(String selectUid,String selectUName) {
		Intent intent = new Intent(context,MyPhotoActivity.class);
		intent.putExtra("selectUid", selectUid);
		intent.putExtra("selectUName", selectUName);
		intent.putExtra("otherType", "1");
		context.startActivity(intent);
	}

}

/*
 * Loads an image into an ImageView in the background. It first tries a file in a local directory
 * and, if that does not decode, downloads the file there through FileUtils. The decoded bitmap is
 * passed to onProgressUpdate, which runs on the UI thread, sets the view and rounds the corners
 * when style is 0.
 */
package com.lorberia.Kindergarten.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class LoadHeadImage extends AsyncTask<Object, Object, Void> {
	private int style = 1;

	@Override
	protected Void doInBackground(Object... params) {
		// Arguments must come in this order: ImageView, download url, file name, directory path,
		// Integer style. The path is joined to the name with no separator, so it must end with
		// one.
		ImageView imageView = (ImageView) params[0];
		String url = (String) params[1];
		String imgName = (String) params[2];
		String saveCardUrl = (String) params[3];
		style = (Integer) params[4];

		if (imgName == null || imgName.equals(""))
			return null;
		// 图片路径
		File f = new File(saveCardUrl);
		if (!f.exists()) {
			f.mkdirs();
		}
		// 判断本地文件中是否有图片，如果有就直接加载图片，如果没有就下载图片保存后加载
		Bitmap bitmap = BitmapFactory.decodeFile(saveCardUrl + imgName);
		if (bitmap == null) {
			FileUtils fu = new FileUtils();
			fu.downloadIs(url, saveCardUrl + imgName);
			bitmap = BitmapFactory.decodeFile(saveCardUrl + imgName);
		}
		if (bitmap != null) {
			publishProgress(imageView, bitmap);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		ImageView imageView = (ImageView) progress[0];
		// 成功就显示到界面上
		if (style == 0) {
			imageView.setImageBitmap(PicturePro.getRoundedCornerBitmap(
					(Bitmap) progress[1], 15.0f));
		} else {
			imageView.setImageBitmap((Bitmap) progress[1]);
		}
		imageView.setVisibility(View.VISIBLE);

		return;
	}
}

package com.lorberia.Kindergarten;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/** Shows the image file named by the "headImgPath" extra; a tap closes it. */
public class ImageVewActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagevewactivity);
		ImageView iv_pic = (ImageView) findViewById(R.id.iv_pic);
		// The file is decoded at full size; a path that does not decode leaves the view empty.
		iv_pic.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("headImgPath")));
		iv_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}

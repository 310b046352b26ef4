/*
 * Lets the user start a post either from the album screen or from the camera. The camera path
 * writes the shot to a fixed temp file. On a successful result it compresses that file through
 * ShowAlbumActivity.compressImage, deletes the raw file and passes the compressed path on with
 * type "0". An empty path from compression shows a failure toast and leaves this screen open.
 * Clicks on the back button, or on any other view given this listener, close the screen.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.lorberia.Kindergarten.util.ParameterUtil;

import java.io.File;

/**
 * Starts a post: pick photos from the album, or take one photo, which is compressed like the
 * album's and handed to CreateOneActivity as type "0".
 */
public class CreateChoiceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the camera's result.
	 */
	private static final int TAKE_PHOTO = 1;
	private File cameraFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createchoiceactivity);
		// The same file name is used every time, so a new shot overwrites the previous one.
		cameraFile = new File(ParameterUtil.saveImgTempPath, "camera.jpg");
		findViewById(R.id._back).setOnClickListener(this);
		findViewById(R.id.btn_album).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_album:
			startActivity(new Intent(this, ShowAlbumActivity.class));
			finish();
			break;
		case R.id.btn_camera:
			// The camera app writes into this folder, so the folder must exist before the capture
			// starts.
			cameraFile.getParentFile().mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, TAKE_PHOTO);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			String picPath = ShowAlbumActivity.compressImage(cameraFile.getPath());
			// The raw shot is deleted before the empty check, so a failed compression also removes
			// it.
			cameraFile.delete();
			if ("".equals(picPath)) {
				Toast.makeText(this, "图片读取失败!", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, CreateOneActivity.class);
			intent.putExtra("type", "0");
			intent.putExtra("picPath", picPath);
			startActivity(intent);
			finish();
		}
	}
}

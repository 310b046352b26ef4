/*
 * Opens a gallery over the photo list held in DataSave, passing the saved source type to the
 * adapter as text. It returns to the caller with only the tapped photo's infoStreamID under
 * "msgData" and RESULT_OK.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.lorberia.Kindergarten.adapter.GalleryAdapter;
import com.lorberia.Kindergarten.util.DataSave;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Pages through DataSave's photos from its position; a tap returns that photo as msgData. */
public class GalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryactivity);
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new GalleryAdapter(this, String.valueOf(DataSave.getsourceType())));
		// Starts on the photo the previous screen chose rather than on the first one.
		gallery.setSelection(DataSave.getPosition());
		gallery.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> msgData = new HashMap<String, String>();
		// The position indexes DataSave's list directly, so the adapter must show that list in the
		// same order.
		msgData.put("infoStreamID", DataSave.getmList().get(position).get("infoStreamID"));
		// The HashMap is cast to Serializable to select the Serializable overload of putExtra.
		setResult(RESULT_OK, new Intent().putExtra("msgData", (Serializable) msgData));
		finish();
	}
}

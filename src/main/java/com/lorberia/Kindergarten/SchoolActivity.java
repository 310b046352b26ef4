/*
 * Fills two text views from the school map passed in the intent extras.
 */
package com.lorberia.Kindergarten;

import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;

/** The school's name and description, from the schoolMap it is given. */
public class SchoolActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolactivity);
		// Unchecked cast: the caller must put a Map<String, String> under "schoolMap". A missing
		// extra leaves schoolMap null, and the next line then throws.
		Map<String, String> schoolMap = (Map<String, String>) getIntent().getSerializableExtra("schoolMap");
		((TextView) findViewById(R.id.tv_school_name)).setText(schoolMap.get("SchoolName"));
		((TextView) findViewById(R.id.tv_school_desc)).setText(schoolMap.get("SchoolDesc"));
	}
}

/*
 * Shows the about screen: the version label is built from ServiceUtil.getCurVersionName, the root
 * layout slides in with the left_in animation, and the back button closes the activity.
 */
package com.lorberia.Kindergarten;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberia.Kindergarten.util.ServiceUtil;

public class SetsAboutWeActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout settings_back;

	private LinearLayout sets_pwd_root;
	
	private TextView web_net;
	private TextView tv_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sets_about_activity);
		init();
	}

	private void init() {
		settings_back = (LinearLayout) findViewById(R.id.settings_back);
		settings_back.setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("版本：V"+ServiceUtil.getCurVersionName(this));
		sets_pwd_root = (LinearLayout) findViewById(R.id.sets_pwd_root);
		sets_pwd_root.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_in));
	}

	@Override
	public void onClick(View v) {
		// Only settings_back is registered with this listener in init, so any other id falls to
		// the default branch.
		switch (v.getId()) {
		case R.id.settings_back:
			this.finish();
			break;
		default:
			break;
		}
	}

}

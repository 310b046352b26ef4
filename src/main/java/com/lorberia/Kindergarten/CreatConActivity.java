/*
 * Edits a text passed in as the "content" extra, letting the user type or dictate through a speech
 * recognizer dialog. Tapping the done view returns the trimmed text as the "con" extra with
 * RESULT_OK; back finishes without setting a result.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class CreatConActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout _back, btn_xunfei, ll_root;
	private TextView ll_fulfill;
	private EditText et_con;
	private String content;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id._back:
			finish();
			break;
		case R.id.ll_fulfill:
			bk();
			break;
		case R.id.btn_xunfei:
			xunfeiRecognizer();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content=getIntent().getStringExtra("content");
		setContentView(R.layout.createconactivity);
		bindEvent();
	}

	private void bindEvent() {
		et_con = (EditText) findViewById(R.id.et_con);
		et_con.setText(content);
		// Puts the cursor after the passed-in text so typing continues at the end.
		et_con.setSelection(et_con.getText().length());
		_back = (LinearLayout) findViewById(R.id._back);
		_back.setOnClickListener(this);
		ll_fulfill = (TextView) findViewById(R.id.ll_fulfill);
		ll_fulfill.setOnClickListener(this);
		btn_xunfei = (LinearLayout) findViewById(R.id.btn_xunfei);
		btn_xunfei.setOnClickListener(this);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_root.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.left_in));
	}

	private RecognizerDialogListener recoListener = new RecognizerDialogListener() {
		// Collects the text of all result batches in one dictation session, because onResults may
		// be called several times before onEnd.
		String text = "";

		@Override
		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {
			for (RecognizerResult r : results) {
				text += r.text;
			}
		}

		@Override
		public void onEnd(SpeechError error) {
			if(error==null){
				// Recognized text is appended to what is already typed, and only when the session
				// ended without error.
				et_con.setText(et_con.getText().toString()+text);
			}
			et_con.setSelection(et_con.getText().length());
			// Cleared on every end, so text from a failed session does not carry into the next
			// one.
			text = "";
		}
	};

	private void xunfeiRecognizer() {
		RecognizerDialog isrDialog = new RecognizerDialog(this,
				"appid=YOUR_APP_ID");
		isrDialog.setEngine("sms", null, null);
		isrDialog.setListener(recoListener);
		isrDialog.show();
	}

	private void bk(){
		Intent intent = new Intent(this, CreateOneActivity.class);
		// Whitespace at either end is trimmed before the text is returned to the caller.
		intent.putExtra("con", et_con.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}
}

/*
 * Lets the user type or dictate a message and send it either as a group message or as a comment,
 * depending on the intent extra "type". onCreate reads the stored uid and the extras type, opUid,
 * niCheng and mMap, then init wires the views. Pressing send copies the text into msg and, for
 * comment types, fills the key* fields from mMap before starting one of two AsyncTasks. Each task
 * puts those shared fields into one JSON object, sends it as the only parameter of a web-service
 * call, and on reply dismisses the progress dialog and shows a toast. On a reply whose state
 * equals StatusCode.SUCCEED it also closes the screen.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lorberia.Kindergarten.extend.StatusCode;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsSendMsgActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout settings_back;
	private LinearLayout sets_pwd_root;
	private TextView top_send;
	private TextView title_msg;
	private LinearLayout btn_xunfei;
	private EditText send_text;
	/**
	 * msg is written on the UI thread in onClick before a task starts, and is read by
	 * SendAllAsyncTask on its background thread.
	 */
	private String uid = "", opUid = "",niCheng="",msg="";
	private Map<String, String> mMap;
	private String type="0";//type=0群发消息,type=1对个人评论,type=2对照龄评论
	//评论所需参数 <start>
	private String keyType="";
	private String keyUid="";
	private String keyOpUid="";
	private String keyTitle="";
	private String keyContent="";
	private String keyDataId="";
	private String keySource="Android";
	private String keyGrade="";
	private String keyNumRe="";
	//评论所需参数 <end>
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriend_sendmsg_activity);
		// The uid comes from the account preferences file and falls back to "" when none is
		// stored.
		uid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		type = getIntent().getStringExtra("type");
		opUid = getIntent().getStringExtra("opUid");
		niCheng = getIntent().getStringExtra("niCheng");
		// mMap supplies the comment target fields and is read only when type is not "0".
		mMap = (Map<String, String>) getIntent().getSerializableExtra("mMap");
		init();
	}
	
	private void init(){
		settings_back = (LinearLayout) findViewById(R.id.settings_back);
		settings_back.setOnClickListener(this);
		top_send = (TextView) findViewById(R.id.top_send);
		top_send.setOnClickListener(this);
		btn_xunfei = (LinearLayout) findViewById(R.id.btn_xunfei);
		btn_xunfei.setOnClickListener(this);
		send_text = (EditText) findViewById(R.id.send_text);
		sets_pwd_root =(LinearLayout) findViewById(R.id.sets_pwd_root);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.left_in);
		sets_pwd_root.startAnimation(animation);
		title_msg = (TextView) findViewById(R.id.title_msg);
		// A comma in niCheng is taken to mean several recipients: "A,B" puts the group-message
		// label in the title, while "A" shows "A".
		if(niCheng.contains(",")){
			title_msg.setText("群发消息");
		}else{
			title_msg.setText(niCheng);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_xunfei:
			this.xunfeiRecognizer();
			break;
		case R.id.settings_back:
			finish();
			break;
		case R.id.top_send:
			msg = send_text.getText().toString();
			// Text made only of whitespace counts as empty: "  " trims to "", so the empty-message
			// toast is shown and no request is sent.
			if(!"".equals(msg.trim())){
				// createDialog sets up the progress dialog that both tasks dismiss in
				// onPostExecute.
				createDialog("提交中...");
				if("0".equals(type)){
					new SendAllAsyncTask().execute();
				}else{
					// Comment fields come only from mMap, so an empty map starts no comment task.
					if(mMap.size()>0){
						keyType="1";
						keyUid=uid;
						if("1".endsWith(type)){
							// For type 1 the nickname is put in front of the text with a space, so
							// niCheng "Ann" and msg "hi" give "Ann hi". The ids come from the
							// keyObjUserId, keyDataId, keyGrade and keyNumRe entries.
							keyContent=niCheng+" "+msg;
							keyOpUid = mMap.get("keyObjUserId");
							keyDataId = mMap.get("keyDataId");
							keyGrade = mMap.get("keyGrade");
							keyNumRe = mMap.get("keyNumRe");
						}else if("2".endsWith(type)){
							// Type 2 sends the bare text, takes its ids from UserID and
							// infoStreamID, and sets keyGrade and keyNumRe to "0".
							keyContent=msg;
							keyOpUid = mMap.get("UserID");
							keyDataId = mMap.get("infoStreamID");
							keyGrade = "0";
							keyNumRe = "0";
						}
						new SendCommentAsyncTask().execute();
					}
				}
			}else{
				Toast.makeText(this, "消息不能为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	
	private void xunfeiRecognizer(){
		RecognizerDialog isrDialog = new RecognizerDialog(this,"appid=YOUR_APP_ID");
		isrDialog.setEngine("sms", null, null);
		isrDialog.setListener(recoListener);
		isrDialog.show();
	}
	
	/**
	 * onResults can be called several times in one recognition session, so text gathers the
	 * pieces. onEnd appends them to the edit box only when there was no error, always moves the
	 * cursor to the end, and clears text for the next session.
	 */
	private RecognizerDialogListener  recoListener = new RecognizerDialogListener() {
		String text = "";
		@Override
		public void onEnd(SpeechError arg0) {
			if(arg0 == null){
				send_text.setText(send_text.getText().toString()+text);
			}
			send_text.setSelection(send_text.getText().length());
			text = "";
		}

		@Override
		public void onResults(ArrayList<RecognizerResult> arg0, boolean arg1) {
			for (RecognizerResult _text : arg0) {
				text += _text.text;
			}
		}
	};
	
	
	/**
	 * Sends msg to opUid through the leaveMsg call of the userInfo service with objLeaveId "0".
	 * Any exception leaves result null, which onPostExecute reports as a failure.
	 */
	class SendAllAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				List<String> paramList = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("keyUid", uid);
				jsonObject.put("keyOpUid", opUid);
				jsonObject.put("keyContent", msg);
				jsonObject.put("keySource", "Android");
				jsonObject.put("objLeaveId", "0");
				SystemOut.println(jsonObject.toString());
				paramList.add(jsonObject.toString());
				String strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl,
						ParameterUtil.webWs_userInfo, "leaveMsg", paramList,
						MyFriendsSendMsgActivity.this);
				result = JsonFormater.divisionStr(strResult);
			} catch (Exception e) {

			} finally {
				SystemOut.println("result " + result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A reply that parses but whose state is not SUCCEED shows no toast and leaves
					// the screen open.
					if ((StatusCode.SUCCEED == jsonObject.getInt("state"))) {
						Toast.makeText(MyFriendsSendMsgActivity.this, "消息发送成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyFriendsSendMsgActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MyFriendsSendMsgActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Posts the key* fields set in onClick to the version1InfoComment call of the time service,
	 * with keySource fixed at "Android".
	 */
	class SendCommentAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				List<String> paramList = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("keyType", keyType);
				jsonObject.put("keyUid", keyUid);
				jsonObject.put("keyOpUid", keyOpUid);
				jsonObject.put("keyTitle", keyTitle);
				jsonObject.put("keyContent", keyContent);
				jsonObject.put("keyDataId", keyDataId);
				jsonObject.put("keySource", keySource);
				jsonObject.put("keyGrade", keyGrade);
				jsonObject.put("keyNumRe", keyNumRe);
				SystemOut.println(jsonObject.toString());
				paramList.add(jsonObject.toString());
				String strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl,
						ParameterUtil.webWs_time, "version1InfoComment", paramList,
						MyFriendsSendMsgActivity.this);
				result = JsonFormater.divisionStr(strResult);
			} catch (Exception e) {

			} finally {
				SystemOut.println("result " + result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ((StatusCode.SUCCEED == jsonObject.getInt("state"))) {
						Toast.makeText(MyFriendsSendMsgActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(MyFriendsSendMsgActivity.this,PhotoDetailActivity.class);
						// RESULT_OK tells the activity that started this screen for a result that
						// the comment succeeded.
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyFriendsSendMsgActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MyFriendsSendMsgActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}

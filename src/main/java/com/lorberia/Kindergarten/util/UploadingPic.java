package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.lorberia.Kindergarten.extend.StatusCode;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Sends one queued post: params are the Context, the queue row's LocateID and the form fields. The
 * row is marked sending (2) meanwhile, removed with its zip when the server accepts the post, and
 * marked failed (3) otherwise; each change is broadcast as "MyReceiver_Action_refresh".
 */
public class UploadingPic extends AsyncTask<Object, Void, Void> {
	@Override
	protected Void doInBackground(Object... params) {
		Context context = (Context) params[0];
		// The params must be in the order Context, Integer, Map, or the casts throw
		// ClassCastException.
		Integer locateID = (Integer) params[1];
		@SuppressWarnings("unchecked")
		Map<String, String> fields = (Map<String, String>) params[2];
		// The zip is named after the queue row, so LocateID 7 gives saveImgTempZipPath + "7.zip".
		String zipPath = ParameterUtil.saveImgTempZipPath + locateID + ".zip";
		// The row is marked sending before the network call, so receivers can show it as in
		// progress while it runs.
		setSendState(context, locateID, 2);
		String result = UploadUtil.upload(ParameterUtil.webServiceUrl + "timeversion1UploadInfoStream.do",
				"uploadFile", zipPath, fields);
		boolean accepted = false;
		// A null result, a non-JSON body or a missing "state" field all count as rejection and
		// leave the row failed.
		try {
			accepted = new JSONObject(JsonFormater.divisionStr(result)).getInt("state") == StatusCode.SUCCEED;
		} catch (Exception e) {
		}
		if (accepted) {
			SQLiteDatabase db = context.openOrCreateDatabase("kindergarten", Context.MODE_PRIVATE, null);
			db.execSQL("delete from New_Queue_table where LocateID=?", new Object[] { locateID });
			db.close();
			// The file is removed after its row, so if the delete fails the file is left but no
			// queue entry points to it.
			new File(zipPath).delete();
			context.sendBroadcast(new Intent("MyReceiver_Action_refresh"));
		} else {
			setSendState(context, locateID, 3);
		}
		return null;
	}

	/**
	 * Each state change reopens the database and broadcasts, so receivers refresh on "sending" and
	 * on "failed" alike.
	 */
	private static void setSendState(Context context, int locateID, int sendState) {
		SQLiteDatabase db = context.openOrCreateDatabase("kindergarten", Context.MODE_PRIVATE, null);
		db.execSQL("update New_Queue_table set sendState=? where LocateID=?", new Object[] { sendState,
				locateID });
		db.close();
		context.sendBroadcast(new Intent("MyReceiver_Action_refresh"));
	}
}

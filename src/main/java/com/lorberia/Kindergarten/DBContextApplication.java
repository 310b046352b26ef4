/*
 * Keeps one process-wide instance, which screens reach through getDBcApplication, and wraps one
 * DBHelper for all reads and writes. Every query fetches the writable database again through db().
 * Photo rows are stored as plain column-to-text maps. Writes replace a clashing row, and reads
 * return each row as a map keyed by column name. The send-queue count reads New_Queue_table
 * directly.
 */
package com.lorberia.Kindergarten;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorberia.Kindergarten.bean.PhotoBean;
import com.lorberia.Kindergarten.sqllite.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: opens the "kindergarten" database through DBHelper and holds the queries of the
 * local photo cache and the send queue.
 */
public class DBContextApplication extends Application {
	private static DBContextApplication instance;
	private DBHelper helper;

	@Override
	public void onCreate() {
		super.onCreate();
		// getDBcApplication returns null until this line has run.
		instance = this;
		helper = new DBHelper(this);
		// Opens the database once at start instead of on the first query.
		helper.getWritableDatabase();
	}

	public static DBContextApplication getDBcApplication() {
		return instance;
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/** One page (1-based) of the user's cached photos, newest first. */
	public List<Map<String, String>> getPhotoData(String loginUserID, int pageIndex, int pageSize) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// The offset is (pageIndex - 1) * pageSize. With size 20, page 1 reads rows 0 to 19 and
		// page 2 reads rows 20 to 39. The limit and offset are bound as text arguments.
		Cursor c = db().rawQuery("select * from " + PhotoBean.table + " where " + PhotoBean.loginUserID
				+ "=? order by " + PhotoBean.infoStreamID + " desc limit ? offset ?", new String[] {
				loginUserID, String.valueOf(pageSize), String.valueOf((pageIndex - 1) * pageSize) });
		while (c.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			// Every column comes back as text through getString, whatever its stored type, and a
			// null cell gives a null value.
			for (int i = 0; i < c.getColumnCount(); i++) {
				map.put(c.getColumnName(i), c.getString(i));
			}
			list.add(map);
		}
		c.close();
		return list;
	}

	public void writePhotoData(Map<String, String> data) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> e : data.entrySet()) {
			values.put(e.getKey(), e.getValue());
		}
		// With CONFLICT_REPLACE, a row that clashes with a unique or primary key of the table
		// replaces the old row instead of failing.
		db().insertWithOnConflict(PhotoBean.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteMyPhoto(String loginUserID, String infoStreamID) {
		db().delete(PhotoBean.table, PhotoBean.loginUserID + "=? and " + PhotoBean.infoStreamID + "=?",
				new String[] { loginUserID, infoStreamID });
	}

	/** Posts of the user still in the send queue. */
	public int getNotSendCount(String uid) {
		Cursor c = db().rawQuery("select count(*) from New_Queue_table where fromUser=?",
				new String[] { uid });
		// count(*) always yields exactly one row, so moveToFirst needs no check.
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}
}

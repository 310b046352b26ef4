/*
 * Opens the app's SQLite database, named "kindergarten" unless a caller supplies another name.
 * When the database is first created, it builds a photo table and a queue table, but only if
 * probing the table named by PhotoBean.table throws.
 */
package com.lorberia.Kindergarten.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorberia.Kindergarten.bean.PhotoBean;

public class DBHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses the fixed name and VERSION 1, so onUpgrade is not triggered for a database already at
     * version 1.
     */
    public DBHelper(Context cxt) {
        this(cxt, "kindergarten", null, VERSION);
    }

    /**
     * Keeps the default name but lets the caller choose the version; a version above the stored
     * one makes the framework call onUpgrade.
     */
    public DBHelper(Context cxt, int version) {
        this(cxt, "kindergarten", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // A successful probe skips all table creation; any exception, such as a missing table,
            // falls through to create both tables.
            db.execSQL("select * from "+PhotoBean.table);
        } catch (Exception e) {
            // execSQL runs only a single statement, so each table is created separately
            db.execSQL("CREATE TABLE 'MyPhotoTable' ('ID' integer NOT NULL DEFAULT 0,'infoStreamID' integer NOT NULL,'NiCheng' VARCHAR(100,0) NOT NULL DEFAULT '','UserID' VARCHAR(50,0) NOT NULL DEFAULT '','SourceInfoStreamID' integer NOT NULL DEFAULT 0,'fileUrl' VARCHAR(500,0) NOT NULL DEFAULT '','infoStreamContent' VARCHAR(5000,0) NOT NULL DEFAULT '','publicLevel' integer NOT NULL DEFAULT 0,'source' VARCHAR(50,0) NOT NULL DEFAULT '','startTime' VARCHAR(50,0) NOT NULL DEFAULT '','loginUserID' VARCHAR(50,0) NOT NULL,PRIMARY KEY('infoStreamID' ASC, 'loginUserID'));",
                    new Object[0]);
            // Queue rows are keyed on LocateID alone, whereas photo rows use infoStreamID plus
            // loginUserID, so one stream item can be stored once per logged-in user.
            db.execSQL("CREATE TABLE 'New_Queue_table' ('LocateID' integer NOT NULL,'content' VARCHAR(500,0) NOT NULL DEFAULT '','fromUser' VARCHAR(100,0) NOT NULL DEFAULT '','receiverUser' VARCHAR(3000,0) NOT NULL DEFAULT '','publicLevel' integer NOT NULL DEFAULT 0,'circleId' VARCHAR(100,0) NOT NULL DEFAULT '','sendState' integer NOT NULL DEFAULT 1,'batchShareSign' integer NOT NULL DEFAULT 0,'startTime' VARCHAR NOT NULL DEFAULT '',PRIMARY KEY('LocateID'));",
                    new Object[0]);

        }
    }

    /**
     * Nothing runs here, so raising the version leaves existing tables and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

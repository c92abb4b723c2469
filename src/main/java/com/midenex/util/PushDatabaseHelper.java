/*
 * Records push messages, each a did, a parameter string and a time, in the TablePushMsg table of
 * the PushDB SQLite file, through one writable database that the constructor opens and close()
 * releases. insert adds a row and then trims the table with sql_delete. query(did, time) checks
 * whether a message with that did and time is already stored.
 */
package com.midenex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PushDatabaseHelper {
    public static String sql_create = "CREATE TABLE TablePushMsg" + 
    		"(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
    		"msg_did\tVARCHAR(32) NULL, msg_param  VARCHAR(32) NULL, msg_time INTEGER NOT NULL" +
    		");";
    // Keeps only the 1000 newest messages
    public static String sql_delete = "DELETE FROM TablePushMsg WHERE msg_time NOT IN " +
    		"(SELECT msg_time FROM TablePushMsg ORDER BY msg_time DESC LIMIT 1000);";
    public static String sql_drop = "drop table if EXISTS TablePushMsg;";
    public static String sql_table = "TablePushMsg";
    public static int MAX_MSG_COUNT = 1000;
	
	protected SQLiteDatabase mSqlitedb = null;
	
	static class Helper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "PushDB";
		public Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(sql_create);
			}
			catch (Exception e) {
				
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(sql_drop);
			onCreate(db);
		}
		
	}
	
	public PushDatabaseHelper(Context context) {
		mSqlitedb = new Helper(context).getWritableDatabase();
	}
	
	public void close() {
		if(mSqlitedb != null) {
			mSqlitedb.close();
		}
	}
	
	/**
	 * The context parameter is not used; the count comes from a full query of msg_time.
	 */
	public int getCount(Context context) throws Exception {
		Cursor c = null;
		try {
			c = mSqlitedb.query(sql_table, new String[] {"msg_time"}, null, null, null, null, null);
			if(c != null) {
				return c.getCount();
			}
			else {
				return 0;
			}
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if(c != null) c.close();
		}
	}

	public long insert(Context context, String did, String param, long time) throws Exception {
		Cursor c = null;
		try {
			ContentValues values = new ContentValues();
			values.put("msg_did", did);
			values.put("msg_param", param);
			values.put("msg_time", time);
			
			long id = mSqlitedb.insert(sql_table, null, values);

			// Trim the table once it reaches the message limit
			c = mSqlitedb.query(sql_table, new String[] {"msg_time"}, null, null, null, null, null);
			// The check follows the insert, so with 999 rows of distinct times the new row makes
			// 1000 and sql_delete runs without removing anything; the next insert, making 1001,
			// removes the oldest row.
			if(c != null && c.getCount() >= MAX_MSG_COUNT) {
				// Each of these log lines runs another full count query.
				Log.d("PushDB", "Before Delete " + getCount(context));
				mSqlitedb.execSQL(sql_delete);
				Log.d("PushDB", "After Delete " + getCount(context));
			}
			
			return id;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if(c != null) c.close();
		}
	}

	public boolean query(String did, long time) {
		try {
			String whereClause = " msg_did = ? and msg_time = ?";
			// The time is bound as its decimal text; for example, 1500 becomes "1500".
			String[] whereArgs = new String[] { did, String.valueOf(time) };
			Cursor c = mSqlitedb.query(sql_table, new String[] {"msg_time"}, whereClause, whereArgs, null, null, "msg_time DESC");
			if(c == null) return false;
			if(c.getCount() > 0) {
				c.close();
				return true;
			} else {
				c.close();
				return false;
			}
		}
		catch (Exception e) {
			// Any query failure is reported as not found.
			return false;
		}
	}
}

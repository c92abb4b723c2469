/*
 * Stores camera entries with name, did and password columns in an SQLite table in the
 * CameraDataBase file, created through the nested SQLiteOpenHelper subclass. Each static method
 * opens its own database through a fresh Helper and closes it in a finally block, so each call
 * stands alone. An instance instead opens one writable database in its constructor and keeps it
 * open for the Cursor-returning queries until close() is called.
 */
package com.midenex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper {
    public static String sql_create = "CREATE TABLE TabCameras" + 
    		"(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
    		"cam_name\tVARCHAR(32) NULL, cam_did\tVARCHAR(32) NULL, cam_pwd \tVARCHAR(32) NULL);";
    public static String sql_drop = "drop table if EXISTS TabCameras;";
    /**
     * Inserts a row whose cam_name is the empty string and whose other columns stay NULL, with _id
     * assigned automatically.
     */
    public static String sql_insert_emptyrec = "insert into TabCameras(cam_name) values('');";
	
	protected SQLiteDatabase mSqlitedb;
	
	static class Helper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "CameraDataBase";
		public Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Any failure creating the table is swallowed, so a missing table first shows up when
			// a later statement uses TabCameras.
			try {
				db.execSQL(sql_create);
			}
			catch (Exception e) {
				
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping before recreating discards all stored cameras whenever DATABASE_VERSION
			// rises.
			db.execSQL(sql_drop);
			onCreate(db);
		}
		
	}
	
	public DatabaseHelper(Context context) {
		mSqlitedb = new Helper(context).getWritableDatabase();
	}
	
	public void close() {
		if(mSqlitedb != null) {
			mSqlitedb.close();
		}
	}
	
	public static int getCount(Context context, String tableName) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new Helper(context).getReadableDatabase();
			// The projection names _id and cam_name, so tableName must have both columns.
			Cursor c = db.query(tableName, new String[] {"_id", "cam_name"}, null, null, null, null, null);
			// getCount() is evaluated before the cursor and, in the finally block, the database close.
			int count = c.getCount();
			c.close();
			return count;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if(db != null) db.close();
		}
	}

	public static long insert(Context context, String tableName, ContentValues values) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new Helper(context).getWritableDatabase();
			// Returns the new row's _id, or -1 when SQLiteDatabase.insert reports an error.
			return db.insert(tableName, null, values);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if(db != null) db.close();
		}
	}
	
	public static long update(Context context, String tableName, ContentValues values, int id) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new Helper(context).getWritableDatabase();
			String whereClause = " _id = ?";
			String[] whereArgs = new String[] { String.valueOf(id) };
			// Returns the number of rows changed, which is 0 when no row has that _id.
			return db.update(tableName, values, whereClause, whereArgs);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if(db != null) db.close();
		}
	}
	
	public static void delete(Context context, int id) throws Exception {
		SQLiteDatabase db = null;
		try {
			db = new Helper(context).getWritableDatabase();
			String whereClause = " _id = ?";
			String[] whereArgs = new String[] { String.valueOf(id) };
			// The table is fixed here, unlike insert and update, which take it as a parameter.
			db.delete("TabCameras", whereClause, whereArgs);
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if(db != null) db.close();
		}
	}
	
	
	/**
	 * The returned Cursor reads from mSqlitedb, so it must be used before close() is called on
	 * this helper.
	 */
	public Cursor loadAll() throws Exception {
		try {
			return mSqlitedb.query("TabCameras", new String[] {"_id", "cam_name", "cam_did", "cam_pwd"}, null, null, null, null, "_id ASC");
		}
		catch (Exception e) {
			throw e;
		}
	}
	
	public Cursor query(int id) throws Exception {
		try {
			String whereClause = " _id = ?";
			String[] whereArgs = new String[] { String.valueOf(id) };
			return mSqlitedb.query("TabCameras", new String[] {"_id", "cam_name", "cam_did", "cam_pwd"}, whereClause, whereArgs, null, null, "_id ASC");
		}
		catch (Exception e) {
			throw e;
		}
	}

	public Cursor query(String name) throws Exception {
		try {
			String whereClause = " cam_name = ?";
			String[] whereArgs = new String[] { name };
			// Only _id and cam_name come back, so callers cannot read cam_did or cam_pwd from this
			// Cursor; a name held by several rows yields several rows in _id order.
			return mSqlitedb.query("TabCameras", new String[] {"_id", "cam_name"}, whereClause, whereArgs, null, null, "_id ASC");
		}
		catch (Exception e) {
			throw e;
		}
	}
}

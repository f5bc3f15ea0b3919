/*
 * Stores saved searches in a local SQLite table, one row per search title, each with a routed
 * medication id and a display name. A caller builds the adapter with a Context, calls open() to
 * get the writable database, then inserts, queries, renames or deletes rows, and calls close()
 * when done. Every data method uses the db field that open() sets, so open() must run first. The
 * inner helper creates the table on first use and, when the version rises, drops and recreates it.
 */
package com.calmenia.druginteraction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/* ****************************************************************
 * Class : DBAdapterLocal
 * ***************************************************************
 * Description: Local database holding the saved search list.
 *
 ********************************************************************/

public class DBAdapterLocal {

	/**
	 * Primary key column: insert, delete and rename all find a row by this value.
	 */
	public static final String KEY_SEARCH_TITLE = "SEARCH_TITLE";
	public static final String KEY_ROUTED_MED_ID = "ROUTED_MED_ID";
	public static final String KEY_NAME = "NAME";

	public static final String TAG = "DBAdapter";

	public static final String DATABASE_NAME = "DBLocalSaveList";
	public static final String DATABASE_TABLE_SAVE_LIST = "SAVE_LIST";
	public static final int DATABASE_VERSION = 1;

	/**
	 * Because SEARCH_TITLE is the primary key, a second insert with the same title is rejected
	 * instead of adding a duplicate row.
	 */
	public static final String CREATE_TABLE_SAVE_LIST =
			"create table " + DATABASE_TABLE_SAVE_LIST + " (" + KEY_SEARCH_TITLE + " VARCHAR primary key, " 
					+ KEY_ROUTED_MED_ID + " VARCHAR, " + KEY_NAME + " VARCHAR" + ");";

	private DatabaseHelper DBHelper;
	/**
	 * Stays null until open() runs; every query, insert, update and delete goes through it.
	 */
	private SQLiteDatabase db;
	private final Context context;

	/* ****************************************************************
	 * Class : DatabaseHelper
	 *****************************************************************/

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The null cursor factory gives default cursors; raising the version passed here is
			// what makes onUpgrade run on an existing database.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_SAVE_LIST);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// An upgrade discards every saved search: the table is dropped and onCreate rebuilds
			// it empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SAVE_LIST);
			onCreate(db);
		}
	}
	/*****************************************************************
	 * Constructor for this Class.
	 *****************************************************************/

	public DBAdapterLocal(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/* ****************************************************************
	 * Opens The Database.
	 * @throws SQLException
	 *****************************************************************/

	public DBAdapterLocal open() throws SQLException {
		// On the first call on a device, this creates the database file and runs onCreate to build
		// the table.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/* ****************************************************************
	 * Closes The Database.
	 *****************************************************************/

	public void close() {
		// Closes the database that the helper opened; open() must be called again before any
		// further data method.
		DBHelper.close();
	}

	/*****************************************************************
	 * Inserts Values into SAVED LIST.
	 * @param title		;
	 * @param routedmedid	;
	 * @return row id of the newly inserted row, or -1 on failure;
	 *****************************************************************/

	public long insertSavedSearch(String title, String routedmedid) {
		ContentValues initialValues = new ContentValues();
		// The display name starts equal to the title; rename() later changes only NAME, so
		// SEARCH_TITLE keeps identifying the row.
		initialValues.put(KEY_NAME, title);
		initialValues.put(KEY_SEARCH_TITLE, title);
		initialValues.put(KEY_ROUTED_MED_ID, routedmedid);
		// Stays -1 if the insert throws; SQLiteDatabase.insert also returns -1 itself on failure,
		// such as a duplicate title rejected by the primary key.
		long rowId = -1;
		try {
			rowId = db.insert(DATABASE_TABLE_SAVE_LIST, null, initialValues);		
		} catch (SQLiteException e) {
			System.out.println(e);
		}
		return rowId;
	}

	/* ****************************************************************
	 * Gets details of saved List.
	 * @return cursor for the whole list;
	 *****************************************************************/

	public Cursor getSavedList() {
		// Columns come back in the order title (0), routed id (1), name (2), and readers index
		// them by position. The caller owns the returned cursor and must close it.
		String searchTitleQuery = "select "+KEY_SEARCH_TITLE+", "+KEY_ROUTED_MED_ID+", "+KEY_NAME+" from "+DATABASE_TABLE_SAVE_LIST;
		return db.rawQuery(searchTitleQuery, null);
	}

	/* ****************************************************************
	 * Deletes a particular row from the database.
	 * @param searchTitle;
	 * @param routedMedId;
	 *****************************************************************/

	public void deleteSelectedSearch(String searchTitle,String routedMedId) {
		// Rows are matched by title alone; routedMedId is not part of the where clause.
		db.delete(DATABASE_TABLE_SAVE_LIST, KEY_SEARCH_TITLE+" = ?",
				new String[] { String.valueOf(searchTitle) });
	}

	/* ****************************************************************
	 * Updates a particular row which is to be renamed to the database.
	 * @param name;
	 * @param searchTitle;
	 * @return number of rows updated.
	 *****************************************************************/

	public int rename(String name, String searchTitle) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_NAME, name);
		// Returns how many rows changed: 1 when the title exists, 0 when none matches.
		return db.update(DATABASE_TABLE_SAVE_LIST, updateValues, KEY_SEARCH_TITLE+" = ?",
				new String[] { String.valueOf(searchTitle) });
	}
}

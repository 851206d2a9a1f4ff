/*
 * Keeps state records in the States table of the same Rythubazar SQLite database the vegetable
 * adapter uses. Callers build it with a Context, call open to set mDb, then create, seed, delete
 * or fetch rows, and finally close. createState inserts a new StateCode or updates an existing
 * one, so insertAllStates can run repeatedly without duplicating rows.
 */
package com.lorvario.rythubazar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatesDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_StateCode = "StateCode";
	public static final String KEY_StateName = "StateName";
	public static final String KEY_IdState = "IdState";
	public static final String KEY_IsVisible = "IsVisible";
	private static final String TAG = "StatesDbAdapter";

	// / <summary>
	// / SQLite Create Table State
	// / </summary>
	public static final String DATABASE_CREATE = "CREATE TABLE if not exists States (_id integer PRIMARY KEY autoincrement,"
			+ "StateCode,StateName,IdState,IsVisible, " + "UNIQUE (StateCode));";

	private static final String DATABASE_NAME = "Rythubazar";
	public static final String SQLITE_TABLE = "States";

	private static final int DATABASE_VERSION = 6;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Reruns only the if-not-exists create, leaving existing state rows untouched.
			onCreate(db);
		}
	}

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public StatesDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	// Open Database
	public StatesDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	// Close Database
	public void close() {
		// Closing the helper also closes the database it handed out.
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
	
	// Create State Table
	public void CreateStatesTable() {
		// Needed when the shared file was first created by the vegetable helper, whose onCreate
		// makes only the vegetable table.
		mDb.execSQL(DATABASE_CREATE);
	}

	// Insert a state, or update the existing row with the same state code
	public long createState(String StateCode, String StateName, String IdState,
			String IsVisible) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_StateCode, StateCode);
		initialValues.put(KEY_StateName, StateName);
		initialValues.put(KEY_IdState, IdState);
		initialValues.put(KEY_IsVisible, IsVisible);
		long lResult = 0;
		String Query = "Select * from " + SQLITE_TABLE + " where "
				+ KEY_StateCode + "=?";
		// A code already present is updated in place and the method returns 0. A new code is
		// inserted and returns its row id, or -1 if the insert fails.
		Cursor c = mDb.rawQuery(Query, new String[] { String.valueOf(StateCode) });
		if (c.getCount() <= 0) {
			lResult = mDb.insert(SQLITE_TABLE, null, initialValues);
		} else {
			mDb.update(SQLITE_TABLE, initialValues, KEY_StateCode + "=?",
					new String[] { String.valueOf(StateCode) });
		}
		c.close();
		return lResult;
	}

	// Delete All States
	public boolean deleteAllStates() {
		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		// Returns false when the table was already empty.
		return doneDelete > 0;

	}

	// Fetch States By Name
	public Cursor fetchStatesByName(String inputText) throws SQLException {
		Cursor mCursor = null;
		// Null or empty input returns all rows. Other text matches names containing it, so ia
		// finds Albania and Algeria. There is no ORDER BY, so SQLite decides the row order.
		if (inputText == null || inputText.length() == 0) {

			mCursor = mDb.query(SQLITE_TABLE, new String[] { KEY_ROWID,
					KEY_StateCode, KEY_StateName, KEY_IdState, KEY_IsVisible }, null,
					null, null, null, null);
		} else {

			mCursor = mDb.query(true, SQLITE_TABLE, new String[] { KEY_ROWID,
					KEY_StateCode, KEY_StateName, KEY_IdState, KEY_IsVisible }, KEY_StateName
					+ " like ?", new String[] { "%" + inputText + "%" }, null, null, null,
					null);

		}
		// The cursor is moved to its first row before it is returned, and the caller must close
		// it.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	// Fetch All
	public Cursor fetchAllStates() {

		Cursor mCursor = mDb.query(SQLITE_TABLE, new String[] { KEY_ROWID,
				KEY_StateCode, KEY_StateName, KEY_IdState, KEY_IsVisible }, null, null, null,
				null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// Insert 7 Records
	public void insertAllStates() {

		// Seven fixed rows, each with IsVisible 1. A rerun takes the update branch of createState
		// for every code.
		createState("AFG", "Afghanistan", "1", "1");
		createState("ALB", "Albania", "2", "1");
		createState("DZA", "Algeria", "3", "1");
		createState("ASM", "American Samoa", "4", "1");
		createState("AND", "Andorra", "5", "1");
		createState("AGO", "Angola", "6", "1");
		createState("AIA", "Anguilla", "7", "1");

	}

}

/*
 * Reads and writes the Rythubazars table, one row per market keyed by RythuBazarCode, in the same
 * Rythubazar file that MainDbAdapter opens. After open(), rows arrive one at a time through
 * createRythubazar, which overwrites an existing code, or from a JSON array in one transaction
 * through InserDataBulk. The fetch methods return cursors already moved to the first row, and
 * screens such as RybList bind them to lists.
 */
package com.lorvario.rythubazar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RbazarsDbAdapter {


    public static final String KEY_RythuBazarCode = "RythuBazarCode";
    public static final String KEY_RythuBazarName = "RythuBazarName";
    public static final String KEY_DistrictCode = "DistrictCode";
    public static final String KEY_IdRythuBazar = "idRythuBazar";
    public static final String KEY_IsVisible = "IsVisible";
    public static final String KEY_latitude = "latitude";
    public static final String KEY_longitude = "longitude";

    public static final String KEY_ROWID = "_id";

    private static final String TAG = "RbazarsDbAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static final String DATABASE_NAME = "Rythubazar";
    public static final String SQLITE_TABLE_Rythubazars = "Rythubazars";
    private final Context mCtx;

    /**
     * Must match MainDbAdapter.DATABASE_VERSION, since both helpers open the same file.
     */
    private static final int DATABASE_VERSION = 6;

    public static final String DATABASE_CREATE_Rythubazars =
            "CREATE TABLE if not exists Rythubazars (_id integer PRIMARY KEY autoincrement,RythuBazarCode,DistrictCode,RythuBazarName,idRythuBazar,IsVisible,latitude,longitude, UNIQUE (RythuBazarCode));";

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }



        /**
         * If this helper creates the file, only Rythubazars exists. MainDbAdapter's onCreate will
         * not run later because the file is already at version 6, so the other tables then depend
         * on CreateAllTables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_Rythubazars);
        }

        /**
         * Nothing is dropped: "if not exists" keeps the current table and its rows and only
         * creates a missing one.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    public RbazarsDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public RbazarsDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
            mDb.close();
        }
    }

    public void CreateRythubazarsTable(){
        mDb.execSQL(DATABASE_CREATE_Rythubazars);
    }

    /**
     * Works as an upsert on RythuBazarCode: a lookup chooses insert or update, and an update
     * overwrites all seven columns. It returns the new row id after an insert (-1 if SQLite
     * rejected the row) and 0 after an update. For example, two calls with the same code return a
     * row id, then 0.
     */
    public long createRythubazar(String Rybcode, String districtcode, String name, String IdRythuBazar,String isVisible,String latitude,String longitude) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_RythuBazarCode, Rybcode);
        initialValues.put(KEY_DistrictCode, districtcode);
        initialValues.put(KEY_RythuBazarName, name);
        initialValues.put(KEY_IdRythuBazar, IdRythuBazar);
        initialValues.put(KEY_IsVisible, isVisible);
        initialValues.put(KEY_latitude, latitude);
        initialValues.put(KEY_longitude, longitude);

        long id=0;
        String Query="Select * from Rythubazars where RythuBazarCode=?";
        Cursor cursor = mDb.rawQuery(Query, new String[] {String.valueOf(Rybcode)});
        if (cursor.getCount() <= 0){
             id = mDb.insert(SQLITE_TABLE_Rythubazars, null, initialValues);
        }
        else
            mDb.update(SQLITE_TABLE_Rythubazars, initialValues, "RythuBazarCode=?", new String[] {String.valueOf(Rybcode)});
        cursor.close();


        return id;
    }

    /**
     * Deletes every market row; false means the table was already empty.
     */
    public boolean deleteAllRythubazars() {

        int doneDelete = mDb.delete(SQLITE_TABLE_Rythubazars, null , null);
        return doneDelete > 0;

    }

    /**
     * Empty or null text lists every market sorted by name. Other text is wrapped as %text%, so
     * LIKE finds it anywhere in the name: "ko" matches any name containing ko, ignoring ASCII
     * case. Latitude and longitude are not returned.
     */
    public Cursor fetchRythubazarsByName(String inputText) throws SQLException {
        Cursor mCursor = null;
        if (inputText == null || inputText.length() == 0) {
            mCursor = mDb.query(SQLITE_TABLE_Rythubazars, new String[] {KEY_ROWID,
                            KEY_RythuBazarCode, KEY_DistrictCode,KEY_RythuBazarName, KEY_IdRythuBazar,KEY_IsVisible},
                    null, null, null, null, KEY_RythuBazarName);

        }
        else {
            mCursor = mDb.query(true, SQLITE_TABLE_Rythubazars, new String[] {KEY_ROWID,
                            KEY_RythuBazarCode, KEY_DistrictCode,KEY_RythuBazarName, KEY_IdRythuBazar,KEY_IsVisible},
                    KEY_RythuBazarName + " like ?", new String[] {"%" + inputText + "%"},
                    null, null, KEY_RythuBazarName, null);
        }
        // moveToFirst lets callers read row 0 at once; on an empty result it returns false and
        // leaves the cursor before the first row.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Matches the whole district code. Empty text returns every market, unsorted.
     */
    public Cursor fetchRythubazarsByDistrictCode(String inputText) throws SQLException {
        Cursor mCursor = null;
        if (inputText == null || inputText.length() == 0) {
            mCursor = mDb.query(SQLITE_TABLE_Rythubazars, new String[] {KEY_ROWID,
                            KEY_RythuBazarCode, KEY_DistrictCode,KEY_RythuBazarName, KEY_IdRythuBazar,KEY_IsVisible},
                    null, null, null, null, null);

        }
        else {
            // Unlike the empty case, these results are DISTINCT and sorted by market name.
            mCursor = mDb.query(true, SQLITE_TABLE_Rythubazars, new String[] {KEY_ROWID,
                            KEY_RythuBazarCode, KEY_DistrictCode,KEY_RythuBazarName, KEY_IdRythuBazar,KEY_IsVisible},
                    KEY_DistrictCode + " = ?", new String[] {inputText},
                    null, null, KEY_RythuBazarName, null);
        }
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }


    /**
     * The only fetch that also returns latitude and longitude, sorted by name.
     */
    public Cursor fetchAllRythubazars() {

        Cursor mCursor = mDb.query(SQLITE_TABLE_Rythubazars, new String[]{KEY_ROWID,
                        KEY_RythuBazarCode, KEY_DistrictCode, KEY_RythuBazarName, KEY_IdRythuBazar, KEY_IsVisible,KEY_latitude,KEY_longitude},
                null
                , null, null, null, KEY_RythuBazarName);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Reuses one compiled statement inside a single transaction for every object. An object
     * missing any of the seven keys raises JSONException, is logged and skipped, and the rest
     * still commit. A RythuBazarCode already stored breaks the UNIQUE constraint, and
     * executeInsert then throws an uncaught SQLException. The finally block then ends the
     * transaction without success, and no row from this call is kept.
     */
    public void InserDataBulk(JSONArray jsonarray)
    {
        String sql = "insert into Rythubazars(RythuBazarCode,DistrictCode,RythuBazarName,idRythuBazar,IsVisible,latitude,longitude) values (?, ?, ?, ?, ?, ?, ?);";
        SQLiteStatement stmt = mDb.compileStatement(sql);
        try{
            mDb.beginTransaction();

            int jcount=jsonarray.length();
            for(int i=0;i<jcount;i++){

                JSONObject jsonobject = null;
                try {
                    jsonobject = jsonarray.getJSONObject(i);

                    stmt.bindString(1,jsonobject.getString("RythuBazarCode"));
                    stmt.bindString(2,jsonobject.getString("DistrictCode"));
                    stmt.bindString(3,jsonobject.getString("RythuBazarName"));
                    stmt.bindString(4,jsonobject.getString("idRythuBazar"));
                    stmt.bindString(5,jsonobject.getString("IsVisible"));
                    stmt.bindString(6,jsonobject.getString("latitude"));
                    stmt.bindString(7,jsonobject.getString("longitude"));

                    stmt.executeInsert();
                    stmt.clearBindings();

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }


            // Reached only when no SQL error left the loop; without it, endTransaction rolls back
            // every insert.
            mDb.setTransactionSuccessful();
        }
        finally{
            stmt.close();
            mDb.endTransaction();
        }
    }
}

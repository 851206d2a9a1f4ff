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

/**
 * Database access helper for the Districts table. Provides creation, insert or
 * update, bulk insert, delete and lookup operations, returning Cursors for
 * queries.
 */
public class DistrictsDbAdapter {

    /**
     * Column names. KEY_ROWID is "_id", the row id name that Android's CursorAdapter expects in a
     * cursor.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_StateCode = "StateCode";
     public static final String KEY_DistrictCode = "DistrictCode";
     public static final String KEY_DistrictName = "DistrictName";
     public static final String KEY_IdDistrict = "IdDistrict";
     public static final String KEY_IsVisible = "IsVisible";
    
    private static final String TAG = "DistrictsDbAdapter";
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

 
     /**
      * Columns other than _id have no declared type, so each value keeps the type it was stored
      * with; every writer here stores strings. UNIQUE on DistrictCode rejects a second row with
      * the same code.
      */
     public static final String SQLITE_TABLE_District = "Districts";

    
     /**
     * Database creation sql statement
     */
    public static final String DATABASE_CREATE_District =
        "CREATE TABLE if not exists " + SQLITE_TABLE_District + " (" +
        		KEY_ROWID +" integer PRIMARY KEY autoincrement," +
        		KEY_StateCode + "," +
        		KEY_DistrictCode + "," +
        		KEY_DistrictName + "," +
        		KEY_IdDistrict + "," +
        		KEY_IsVisible +
        		", UNIQUE (" + KEY_DistrictCode +"));";
 
    private static final String DATABASE_NAME = "Rythubazar";
    
    /**
     * Raising this makes onUpgrade run for existing installs the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 6;

    private final Context mCtx;
    
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(DATABASE_CREATE_District);
           
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            
           // Only re-runs CREATE TABLE IF NOT EXISTS, so an existing Districts table keeps its
           // rows and columns and a changed definition is not applied to it.
           onCreate(db);
            
        }
    }    
    
    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public DistrictsDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    
    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public DistrictsDbAdapter open() throws SQLException {
        // getWritableDatabase runs onCreate, or onUpgrade, first when the file is new or older
        // than DATABASE_VERSION.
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
    
    
    /**
     * Can run on every open: IF NOT EXISTS leaves an existing table and its rows untouched.
     */
    public void CreateDistrictTable()
    {
    	mDb.execSQL(DATABASE_CREATE_District);
    }
    
 
    /**
     * Insert a district, or update the existing row with the same district code.
     * 
     * @return the new rowId on insert (-1 if the insert failed), 0 on update
     */
    public long createDistrict(String statecode, String code, String name, String idDistrict, String isVisible) {
        ContentValues initialValues = new ContentValues();
        long res=0;
        initialValues.put(KEY_StateCode, statecode);
        initialValues.put(KEY_DistrictCode, code);
        initialValues.put(KEY_DistrictName, name);
        initialValues.put(KEY_IdDistrict, idDistrict);
        initialValues.put(KEY_IsVisible, isVisible);
        
        
        // Looks up the code first so an existing district is updated in place instead of failing
        // the UNIQUE constraint. The update branch returns 0 however many rows changed.
        String Query = "Select * from " + SQLITE_TABLE_District + " where "+ KEY_DistrictCode + "=?";
        Cursor cursor = mDb.rawQuery(Query, new String[] {String.valueOf(code)});
        if(cursor.getCount()<=0){
        	res =  mDb.insert(SQLITE_TABLE_District, null, initialValues);
        }else{
        	mDb.update(SQLITE_TABLE_District, initialValues, KEY_DistrictCode + "=?", new String[] {String.valueOf(code)});
        }
        cursor.close();
        
        return res;
    }

    /**
     * Delete all districts in the database
     * 
     * @return true if any row was deleted, false otherwise
     */
    public boolean deleteAllDistricts() {
        // A null where clause deletes every row and returns their count.
        int doneDelete = mDb.delete(SQLITE_TABLE_District, null, null);
        return doneDelete > 0;
    }
    

    /**
     * Return a Cursor over the districts whose name contains the given text,
     * or over all districts when the text is empty, ordered by name.
     */
    public Cursor fetchDistrictByName(String inputText) throws SQLException {

Cursor mCursor ;
        
        // Null and "" both list every district.
        if (inputText == null  ||  inputText.length () == 0)  {
        	 mCursor = mDb.query(SQLITE_TABLE_District, new String[] {KEY_ROWID, KEY_StateCode, KEY_DistrictCode, KEY_DistrictName, KEY_IdDistrict, KEY_IsVisible}, 
        			null, 
        			null, 
        			null, 
        			null,
        			KEY_DistrictName);
            
        }
        else {
           // Substring match: the text is wrapped in % wildcards, so a % or _ in the input also
           // acts as a wildcard. SQLite LIKE ignores case for ASCII letters.
           mCursor = mDb.query(true, SQLITE_TABLE_District, new String[] {KEY_ROWID, KEY_StateCode, KEY_DistrictCode, KEY_DistrictName, KEY_IdDistrict, KEY_IsVisible}, 
            		KEY_DistrictName + " like ?", 
					new String[] {"%" + inputText + "%"}, 
					null, 
					null, 
					KEY_DistrictName, 
					null);
        }
 
        // Positions the cursor on the first row. On an empty result moveToFirst returns false and
        // the cursor is still returned, with getCount() 0.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

       
    }
    
    /**
     * Districts of one state, optionally filtered by a name substring, ordered by name. A null
     * StateCode is bound as the text "null".
     */
    public Cursor fetchDistrictByNameandStateCode(String inputText, String StateCode) throws SQLException {

Cursor mCursor ;
        
        if (inputText == null  ||  inputText.length () == 0)  {
        	 mCursor = mDb.query(SQLITE_TABLE_District, new String[] {KEY_ROWID, KEY_StateCode, KEY_DistrictCode, KEY_DistrictName, KEY_IdDistrict, KEY_IsVisible}, 
        			 KEY_StateCode + " = ? ", 
        			new String[] {String.valueOf(StateCode)}, 
        			null, 
        			null,
        			KEY_DistrictName);
            
        }
        else {
           mCursor = mDb.query(true, SQLITE_TABLE_District, new String[] {KEY_ROWID, KEY_StateCode, KEY_DistrictCode, KEY_DistrictName, KEY_IdDistrict, KEY_IsVisible}, 
						           		KEY_StateCode + " = ? and " +
						           		KEY_DistrictName + " like ?", 
										new String[] {String.valueOf(StateCode), "%" + inputText + "%"}, 
										null, 
										null, 
										KEY_DistrictName, 
										null);
        }
 
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

       
    }
    
    /**
     * Empty text returns every district, unordered. Otherwise the whole state code is matched.
     */
    public Cursor fetchDistrictByStateCode(String inputText) throws SQLException {
    	
    	Cursor mCursor ;
        
        if (inputText == null  ||  inputText.length () == 0)  {
        	 mCursor = mDb.query(SQLITE_TABLE_District, new String[] {KEY_ROWID, KEY_StateCode, KEY_DistrictCode, KEY_DistrictName, KEY_IdDistrict, KEY_IsVisible}, 
        			null, 
        			null, 
        			null, 
        			null,
        			null);
            
        }
        else {
           mCursor = mDb.query(true, SQLITE_TABLE_District, new String[] {KEY_ROWID, KEY_StateCode, KEY_DistrictCode, KEY_DistrictName, KEY_IdDistrict, KEY_IsVisible}, 
            		KEY_StateCode + " = ?", 
					new String[] {inputText}, 
					null, 
					null, 
					KEY_DistrictName, 
					null);
        }
 
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    	
    }

  /**
   * All districts ordered by name, with the cursor already on the first row.
   */
  public Cursor fetchAllDistricts() {
    	
    	Cursor mCursor ;
        
        
        	 mCursor = mDb.query(SQLITE_TABLE_District, new String[] {KEY_ROWID, KEY_StateCode, KEY_DistrictCode, KEY_DistrictName, KEY_IdDistrict, KEY_IsVisible}, 
        			null, 
        			null, 
        			null, 
        			null,
        			KEY_DistrictName,
                    null);
            
       
 
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    	
    }

/**
 * Inserts every object in one transaction. Each needs StateCode, DistrictCode, DistrictName,
 * IdDistrict and IsVisible; an object missing one is skipped.
 */
public void InserDataBulk(JSONArray jsonarray) {
    String sql = "insert into "+ SQLITE_TABLE_District+
    		"("+ KEY_StateCode+ "," + KEY_DistrictCode + "," + KEY_DistrictName+ ","+ KEY_IdDistrict + ","+ KEY_IsVisible+") values (?, ?, ?, ?, ?);";

    // Compiled once and rebound for each row.
    SQLiteStatement stmt = mDb.compileStatement(sql);
    try {
    mDb.beginTransaction();

    int jcount = jsonarray.length();
    for (int i= 0; i<jcount; i++)
    { 
    	try {
            JSONObject jsonobject = jsonarray.getJSONObject(i);
            stmt.bindString(1, jsonobject.getString("StateCode"));
            stmt.bindString(2, jsonobject.getString("DistrictCode"));
            stmt.bindString(3, jsonobject.getString("DistrictName"));
            stmt.bindString(4, jsonobject.getString("IdDistrict"));
            stmt.bindString(5, jsonobject.getString("IsVisible"));
            
            
            // A DistrictCode already in the table makes executeInsert throw. That is not a
            // JSONException, so the loop stops and the transaction rolls back, and none of this
            // batch is stored.
            stmt.executeInsert();
            stmt.clearBindings();
    	} catch (JSONException e) {
			e.printStackTrace();
		}
        
    }
    // Reached only when every row ran without an uncaught exception. Without it, endTransaction
    // rolls back.
    mDb.setTransactionSuccessful();
    }
    finally {
     stmt.close();
     mDb.endTransaction();
    }
}

}

/*
 * Stores vegetable records in the vegetable table of the shared Rythubazar SQLite database.
 * Callers build the adapter with a Context and call open, which sets mDb. They then run the
 * create, delete, fetch or bulk-insert methods and call close when done. Every data method goes
 * through mDb, so open must come first. Rows are keyed by VegetableCode, which the table declares
 * UNIQUE.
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

public class RybVegetablesDbAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_VegetableCode = "VegetableCode";
    public static final String KEY_IconName = "IconName";
    public static final String KEY_VegetableName = "VegetableName";
    public static final String KEY_IdVegetables = "IdVegetables";
    public static final String KEY_IsVisible = "IsVisible";
    public static final String KEY_TeluguUnicodeName = "TeluguUnicodeName";
    private static final String TAG = "RybVegetablesDbAdapter";
    public static String[] SelectstmtVeg = {KEY_ROWID,KEY_VegetableCode,KEY_IconName,KEY_VegetableName};
    /**
     * Database creation sql statement
     */
    public static final String DATABASE_CREATE_vegetable =
        "CREATE TABLE if not exists vegetable (_id integer PRIMARY KEY autoincrement,VegetableCode,IconName,VegetableName,IdVegetables,IsVisible,TeluguUnicodeName, UNIQUE (VegetableCode));";


    /**
     * StatesDbAdapter uses the same file name and version, so both adapters open one database
     * file, yet each helper's onCreate creates only its own table.
     */
    private static final String DATABASE_NAME = "Rythubazar";
    public static final String SQLITE_TABLE_vegetable = "vegetable";

    private static final int DATABASE_VERSION = 6;

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(DATABASE_CREATE_vegetable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrade only reruns the if-not-exists create, so an existing vegetable table keeps
            // its rows and nothing is dropped or altered.
            onCreate(db);
        }
    }

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public RybVegetablesDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public RybVegetablesDbAdapter open() throws SQLException {
        // getWritableDatabase calls onCreate only when the file does not exist yet, or onUpgrade
        // when its stored version is older than 6.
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
     * Needed when the shared file was first created by the states helper, whose onCreate makes
     * only the States table.
     */
    public void CreateVegetableTable() {
    	mDb.execSQL(DATABASE_CREATE_vegetable);
	}



    /**
     * Insert a vegetable, or update the existing row with the same
     * vegetable code.
     *
     * @return the new rowId, -1 if the insert failed, or 0 if an existing
     *         row was updated
     */
    public long createVegetable(String VegetableCode, String VegetableName,String IdVegetables, String isVisible,  String IconName,  String TeluguUnicodeName ) {

    	long lResult=0;
    	// The lookup comes first because the UNIQUE constraint would make a plain insert fail for
    	// a known code. For example, a first call with code V1 inserts and returns the new row id,
    	// and a second call with V1 overwrites all six columns and returns 0.
    	String Query="Select * from "+SQLITE_TABLE_vegetable+" where "+KEY_VegetableCode+"=?";
    	Cursor c =  mDb.rawQuery(Query, new String[] {String.valueOf(VegetableCode)});
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_VegetableCode, VegetableCode);
        initialValues.put(KEY_IconName, IconName);
        initialValues.put(KEY_VegetableName, VegetableName);
        initialValues.put(KEY_IdVegetables, IdVegetables);
        initialValues.put(KEY_IsVisible, isVisible);
        initialValues.put(KEY_TeluguUnicodeName, TeluguUnicodeName);

       if ( c.getCount() <=0) {
        	lResult= mDb.insert(SQLITE_TABLE_vegetable, null, initialValues);
        	}
        else
        {
        	mDb.update(SQLITE_TABLE_vegetable, initialValues, KEY_VegetableCode+"=?", new String[] {String.valueOf(VegetableCode)});
        }
       c.close();
        return lResult;
    }



    public boolean deleteAllVegetable() {

        int doneDelete = mDb.delete(SQLITE_TABLE_vegetable, null, null);
        // Returns false when the table was already empty.
        return doneDelete > 0;
    }


    public Cursor fetchVegetableByName(String inputText) throws SQLException {
        Cursor mCursor = null;
        // Null or empty input returns every row sorted by VegetableName. Otherwise a distinct LIKE
        // search matches names containing the text anywhere, so tom matches Tomato because SQLite
        // LIKE ignores ASCII case by default, and any % or _ in the input acts as a wildcard.
        if (inputText == null  ||  inputText.length () == 0)  {
        mCursor=  mDb.query(SQLITE_TABLE_vegetable,
                       new String[] {KEY_ROWID, KEY_IconName,KEY_VegetableCode,  KEY_VegetableName,
        		KEY_IdVegetables, KEY_IsVisible, KEY_TeluguUnicodeName},
              null,null, null,null,
                KEY_VegetableName);
        }
        else {
        mCursor = mDb.query(true, SQLITE_TABLE_vegetable,
        		         new String[] {KEY_ROWID, KEY_IconName,KEY_VegetableCode,  KEY_VegetableName,
        		  		KEY_IdVegetables, KEY_IsVisible, KEY_TeluguUnicodeName},
                        KEY_VegetableName + " like ?", new String[] {"%" + inputText + "%"},
                        null, null,KEY_VegetableName, null);

        }
        // The cursor is returned even when it holds no rows, and the caller must close it.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    public Cursor fetchAllVegetables() {

        Cursor mCursor = mDb.query(SQLITE_TABLE_vegetable,
                new String[] {KEY_ROWID, KEY_IconName,KEY_VegetableCode,  KEY_VegetableName,
        		KEY_IdVegetables, KEY_IsVisible, KEY_TeluguUnicodeName},
                null, null, null, null, KEY_VegetableName);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }



    public void InserDataBulk(JSONArray jsonarray)
	{
    	// One compiled statement is rebound for each array element, and all inserts share one
    	// transaction.
    	String sqlString="insert into " + SQLITE_TABLE_vegetable +
    			         "(" + KEY_VegetableCode + "," + KEY_IconName  + "," + KEY_VegetableName + "," + KEY_IdVegetables + "," + KEY_IsVisible  + "," + KEY_TeluguUnicodeName  +") values (?, ?, ?, ?, ?, ?);";
    SQLiteStatement stmt = mDb.compileStatement(sqlString);
    	try
    	{
    mDb.beginTransaction();
    int jcount=jsonarray.length() ;
          for (int i = 0; i < jcount; i++)
          {
        	  // An element that is not an object, or lacks one of the six keys, raises
        	  // JSONException and is skipped with a stack trace while the loop continues.
        	  // getString turns non-string values such as numbers into text.
        	  try {
				JSONObject jsonobject=jsonarray.getJSONObject(i);
				String VegetableCode =jsonobject.getString("VegetableCode");
				String IconName =jsonobject.getString("IconName");
        		String VegetableName =jsonobject.getString("VegetableName");
        		String IdVegetables =jsonobject.getString("IdVegetables");
        		String IsVisible =jsonobject.getString("IsVisible");
        		String TeluguUnicodeName =jsonobject.getString("TeluguUnicodeName");
              stmt.bindString(1, VegetableCode);
              stmt.bindString(2, IconName);
              stmt.bindString(3, VegetableName);
              stmt.bindString(4, IdVegetables);
              stmt.bindString(5, IsVisible);
              stmt.bindString(6, TeluguUnicodeName);
              // A VegetableCode already in the table breaks the UNIQUE constraint, and
              // executeInsert throws SQLException, which is not caught here. The transaction then
              // ends unmarked, so every row of this call is rolled back.
              stmt.executeInsert();
              stmt.clearBindings();

			} catch (JSONException e) {
				e.printStackTrace();
			}
          }
             // Reached only when the loop completes, so endTransaction in the finally block
             // commits instead of rolling back.
             mDb.setTransactionSuccessful();
        } finally {
            stmt.close();
            mDb.endTransaction();
        }
	}

}

/*
 * Keeps a local SQLite table of vegetable prices per market (rythubazar) and answers list and
 * status queries over it. A caller builds the adapter with a Context, calls open() to get the
 * writable database held in mDb, then uses the single-row upsert, the bulk load and delete
 * methods, the "today" checks and the cursor fetches, and finally calls close(). Uniqueness is
 * enforced on IdVegPrices, and ReportedDate is stored as "yyyy-MM-dd" text so that it can be
 * matched by string equality against today's date formatted the same way. The "today" checks also
 * read tables named Rythubazars and vegetable in the same database, which this class does not
 * create.
 */
package com.lorvario.rythubazar;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RybPriceDbAdapter {
	/**
	 * Named "_id" because Android's CursorAdapter family, including the SimpleCursorAdapter in
	 * RybVegetables, requires a column with that name in the cursor.
	 */
	public static final String KEY_ROWID = "_id";
	
	
	
	public static final String KEY_VegetableCode = "VegetableCode";
	public static final String KEY_IconName= "IconName";
	public static final String KEY_VegetableName= "VegetableName";
	public static final String KEY_IdVegPrices= "IdVegPrices";
	public static final String KEY_Price= "Price";
	public static final String KEY_LocalMarketPrice= "LocalMarketPrice";
	public static final String KEY_RybPriceStatus= "RybPriceStatus";
	public static final String KEY_LocalPriceStatus= "LocalPriceStatus";
	public static final String KEY_RythuBazarName= "RythuBazarName";
	public static final String KEY_ReportedDate= "ReportedDate";
	public static final String KEY_RythubazarCode= "RythubazarCode";
	
	
	private static final String TAG = "RPriceDbAdapter";
	
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	 /**
	  * Projection shared by both fetch methods and used in RybVegetables as the adapter's "from"
	  * columns, so changing the order changes which views those columns are paired with there.
	  */
	 public static  String[] SelectstmtPriceVeg ={KEY_ROWID,KEY_VegetableCode,KEY_IconName,KEY_VegetableName,KEY_IdVegPrices,KEY_Price,KEY_LocalMarketPrice,KEY_RybPriceStatus,KEY_LocalPriceStatus,KEY_RythuBazarName,KEY_ReportedDate,KEY_RythubazarCode };
	 
	 
	 public static final String SQLITE_TABLE_Pricevegetable = "VegPrices";
	 
	 /**
	  * Every column except _id is declared without a type, so SQLite gives them no type affinity
	  * and stores whatever is bound (strings here). The UNIQUE constraint makes a second insert
	  * with the same IdVegPrices fail, which is why createPriceVegetable looks the row up first
	  * and updates instead.
	  */
	 public static final String DATABASE_CREATE_Pricevegetable =
		        "CREATE TABLE if not exists " + SQLITE_TABLE_Pricevegetable + " (" +
		        KEY_ROWID + " integer PRIMARY KEY autoincrement," +

	              KEY_VegetableCode+ "," +
		          KEY_IconName+ "," + 
		          KEY_VegetableName+ "," + 
	              KEY_IdVegPrices+ "," +
		          KEY_Price+ "," +
		          KEY_LocalMarketPrice+ "," +
		          KEY_RybPriceStatus+ "," + 
		          KEY_LocalPriceStatus + "," +
		          KEY_RythuBazarName+ "," +
		          KEY_ReportedDate+ "," +
		          KEY_RythubazarCode+", " + 
		          "UNIQUE (" + KEY_IdVegPrices + "));";
	 
	 private final Context mCtx;
	 private static final String DATABASE_NAME = "Rythubazar";
	 /**
	  * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have an
	  * older database file.
	  */
	 private static final int DATABASE_VERSION = 6;
	 	    
	 private static class DatabaseHelper extends SQLiteOpenHelper {

	       DatabaseHelper(Context context) {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        }

	        @Override
	        public void onCreate(SQLiteDatabase db) {
	            db.execSQL(DATABASE_CREATE_Pricevegetable);
	        }

	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	            // Re-running the "if not exists" statement only creates VegPrices when it is
	            // missing; an existing table keeps its rows and columns as they are.
	            onCreate(db);
	        }
	    }

	
	public RybPriceDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
	
	/**
	 * Must be called before any query or write, because mDb stays null until then.
	 * getWritableDatabase creates the file and runs onCreate or onUpgrade as needed.
	 */
	public RybPriceDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * The null checks let close() be called even if open() never ran.
     */
    public void close() {
        if (mDb != null) {
        	mDb.close();
        }
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
	
    /**
     * Builds the same statement as DATABASE_CREATE_Pricevegetable; because of "if not exists" it
     * does nothing when the table is already present. Needs open() first.
     */
    public void CreatePriceVegetableTable() {
    	String CreatePriceVegetableTablequery="CREATE TABLE if not exists " + SQLITE_TABLE_Pricevegetable + " (" +
		        KEY_ROWID + " integer PRIMARY KEY autoincrement," +

	              KEY_VegetableCode+ "," +
		          KEY_IconName+ "," + 
		          KEY_VegetableName+ "," + 
	              KEY_IdVegPrices+ "," +
		          KEY_Price+ "," +
		          KEY_LocalMarketPrice+ "," +
		          KEY_RybPriceStatus+ "," + 
		          KEY_LocalPriceStatus + "," +
		          KEY_RythuBazarName+ "," +
		          KEY_ReportedDate+ "," +
		          KEY_RythubazarCode+", " + 
		          "UNIQUE (" + KEY_IdVegPrices + "));";
    	mDb.execSQL(CreatePriceVegetableTablequery);
    }
    
    
    /**
     * Insert a new row using the values provided, or update the row
     * that already has the same IdVegPrices.
     */
    public long createPriceVegetable(String VegetableCode,String  VegetableName,
    		String IdVegPrices,String Price,String LocalMarketPrice,String RybPriceStatus,
    		String LocalPriceStatus,String RythuBazarName,String ReportedDate,String IconName,String RythubazarCode) {
    	
    	
    	// Looks for an existing row with this IdVegPrices to decide between insert and update.
    	String Query="Select * from "+ SQLITE_TABLE_Pricevegetable + " where " + KEY_IdVegPrices +"=?";
        Cursor mCursor =mDb.rawQuery(Query, new String[] {IdVegPrices});
       
    	
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_VegetableCode, VegetableCode);
        initialValues.put(KEY_IconName, IconName);
        initialValues.put(KEY_VegetableName, VegetableName);
        initialValues.put(KEY_IdVegPrices, IdVegPrices);
        initialValues.put(KEY_Price, Price);
        initialValues.put(KEY_LocalMarketPrice, LocalMarketPrice);
        initialValues.put(KEY_RybPriceStatus, RybPriceStatus);
        initialValues.put(KEY_LocalPriceStatus, LocalPriceStatus);
        initialValues.put(KEY_RythuBazarName, RythuBazarName);
        initialValues.put(KEY_ReportedDate, ReportedDate);
        initialValues.put(KEY_RythubazarCode, RythubazarCode);
        
        // Returns the new row id from insert (or -1 if SQLite rejects the row), but returns 0 when
        // an existing row was updated, so the return value does not identify the updated row.
        if (mCursor.getCount() <= 0) {
        	mCursor.close();
        	return mDb.insert(SQLITE_TABLE_Pricevegetable, null, initialValues);	
		}		
		else
		{	
	    	mDb.update(SQLITE_TABLE_Pricevegetable, initialValues, KEY_IdVegPrices + "=?", new String[] {IdVegPrices});	
	    	mCursor.close();
	    	return 0;
		}		
    }
    
    /**
     * Delete all rows
     */
    public boolean deleteAllPriceVegetable() {
    	
    	// A null where clause deletes every row; the result is true only if at least one row was
    	// removed, so an already empty table gives false.
    	return mDb.delete(SQLITE_TABLE_Pricevegetable, null, null) > 0;
    }
    
    public boolean deleteAllPriceVegetable(String RybCode) {
    	
    	// Removes only the rows of one market; same true/false rule as above.
    	return mDb.delete(SQLITE_TABLE_Pricevegetable,KEY_RythubazarCode+"=?" ,  new String[] {RybCode}) > 0;
    }
	   
    /**
     * True only when this market has rows dated today and their count equals the row count of the
     * vegetable table. For example, with 40 vegetables, 40 rows today gives true, 39 gives false,
     * and 0 gives false even if the vegetable table is empty.
     */
    public boolean IsTodaysrecordExist(String RythubazarCode)
    {
    	Calendar cdate = Calendar.getInstance();
        // Today is taken in the device's default time zone, in the same pattern that
        // ConvertJsonDate writes, so the comparison is plain string equality.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(cdate.getTime());
        
        String Query="Select "+KEY_RythubazarCode+" from "+ SQLITE_TABLE_Pricevegetable + " where " + KEY_RythubazarCode +"=? and "+KEY_ReportedDate+"=?";
    	Cursor mCursor =mDb.rawQuery(Query, new String[] {RythubazarCode, formattedDate});
    	
    	String RybQuery="Select RythuBazarCode from Rythubazars";
    	Cursor RybCusor=mDb.rawQuery(RybQuery, null);
    	
    	String VegQuery="Select VegetableCode from vegetable";
    	Cursor VegCusor=mDb.rawQuery(VegQuery, null);
    	
    	if((mCursor.getCount() >0) && (mCursor.getCount() == (VegCusor.getCount())))
    	{
    	    mCursor.close();
    	    RybCusor.close();
    	    VegCusor.close();
    	    return true;
    	}		
		else
		{	
			mCursor.close();
			RybCusor.close();
			VegCusor.close();
	    	return false;
		}	
    }
    
    /**
     * All-markets variant: expects one row per vegetable per market for today. For example, 3
     * markets and 40 vegetables need exactly 120 rows dated today; any other non-zero count gives
     * false.
     */
    public boolean IsTodaysrecordExist()
    {
    	Calendar cdate = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(cdate.getTime());
        
        String Query="Select "+KEY_RythubazarCode+" from "+ SQLITE_TABLE_Pricevegetable + " where " +  KEY_ReportedDate+"='"+formattedDate+"'";
    	Cursor mCursor =mDb.rawQuery(Query, null);
    	
    	String RybQuery="Select RythuBazarCode from Rythubazars";
    	Cursor RybCusor=mDb.rawQuery(RybQuery, null);
    	
    	String VegQuery="Select VegetableCode from vegetable";
    	Cursor VegCusor=mDb.rawQuery(VegQuery, null);
    	
    	if((mCursor.getCount() >0) && (mCursor.getCount() == ((VegCusor.getCount()) * (RybCusor.getCount()))))
    	{
    	    mCursor.close();
    	    RybCusor.close();
    	    VegCusor.close();
    	    return true;
    	}		
		else
		{	
			mCursor.close();
			RybCusor.close();
			VegCusor.close();
	    	return false;
		}	
    }
	    /**
	     * Return a Cursor over the rows of the given rythubazar whose vegetable
	     * name contains the input text, positioned at the first row.
	     */
	    
	    public Cursor fetchPriceVegetableByName(String inputText,String RythubazarCode) throws SQLException {
	        Cursor mCursor =null;

	    	// An empty or null filter returns every row of the market ordered by name; otherwise a
	    	// DISTINCT query with LIKE '%text%' is used, where SQLite LIKE ignores ASCII case and
	    	// any % or _ typed by the user acts as a wildcard.
	    	if (inputText == null  ||  inputText.length () == 0)  {
	             mCursor = mDb.query(SQLITE_TABLE_Pricevegetable,
	        		  SelectstmtPriceVeg, KEY_RythubazarCode+ " = ?", new String[] {RythubazarCode}, null, null, KEY_VegetableName);
	        }
	        else {
	            mCursor = mDb.query(true, SQLITE_TABLE_Pricevegetable, SelectstmtPriceVeg,
        				 KEY_RythubazarCode+ " = ? and "+ KEY_VegetableName + " like ?", new String[] {RythubazarCode, "%" + inputText + "%"}, null, null, KEY_VegetableName, null);
	        }
	        // Moving to the first row lets callers read it at once; on an empty result moveToFirst
	        // returns false and the cursor stays before the first row.
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        return mCursor;
	    }
	    
	    /**
	     * Return a Cursor with all the rows of the given rythubazar.
	     */
	    public Cursor fetchAllPriceVegetablesByRythubazarCode(String RythubazarCode) {

        Cursor mCursor = mDb.query(SQLITE_TABLE_Pricevegetable,
        		  SelectstmtPriceVeg, KEY_RythubazarCode+ " = ?", new String[] {RythubazarCode}, null, null, KEY_VegetableName);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
	    
	    /**
	     * Reads the selected market and the vegetable code list from the "rythubazarSettings"
	     * preferences and returns true if any listed vegetable has a row for that market dated
	     * today with RybPriceStatus 'up'. An empty list returns false without querying.
	     */
	    public boolean IsTodaysPriceUP(Context context) {
	    	SharedPreferences pref = context.getSharedPreferences("rythubazarSettings", Context.MODE_PRIVATE);
	        String RythubazarCode = pref.getString("RythuBazarCode", "");
	    	String selectedVeg = pref.getString("pr_alaram_vegCodes", "");
	    	if(!selectedVeg.equals("")){
	    	
	      	  Calendar cdate = Calendar.getInstance();
	          SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	          String formattedDate = df.format(cdate.getTime());
	          
	          // The stored code list is pasted verbatim into IN(...), so it must already be valid
	          // SQL list text such as "3,7,12"; an empty market code only matches rows whose code
	          // is the empty string.
	          String Query="Select "+KEY_RythubazarCode+" from "+ SQLITE_TABLE_Pricevegetable + " where " + KEY_RythubazarCode +"=? and "+
	      		KEY_ReportedDate+"=? and "+KEY_RybPriceStatus+"='up' and "+KEY_VegetableCode+" in("+selectedVeg+") ";
	    
	      	Cursor mCursor =mDb.rawQuery(Query, new String[] {RythubazarCode, formattedDate});
	      	if(mCursor.getCount() >0)
	      	{
	      	    mCursor.close();
	      	    return true;
	      	}	
	      	else
	      	{
	      	mCursor.close();
	      		return false;	
	      	}
	      }
	        return false;
	   }
	    
	    /**
	     * Same as IsTodaysPriceUP but looks for RybPriceStatus 'down'.
	     */
	    public boolean IsTodaysPriceDOWN(Context context) {
	    	SharedPreferences pref = context.getSharedPreferences("rythubazarSettings", Context.MODE_PRIVATE);
	        String RythubazarCode = pref.getString("RythuBazarCode", "");
	    	String selectedVeg = pref.getString("pr_alaram_vegCodes", "");
	    	
	    	if(!selectedVeg.equals("")){
	    	
	      	  Calendar cdate = Calendar.getInstance();
	          SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	          String formattedDate = df.format(cdate.getTime());
	          
	          String Query="Select "+KEY_RythubazarCode+" from "+ SQLITE_TABLE_Pricevegetable + " where " + KEY_RythubazarCode +"=? and "+
	      		KEY_ReportedDate+"=? and "+KEY_RybPriceStatus+"='down' and "+KEY_VegetableCode+" in("+selectedVeg+") ";
	    
	      	Cursor mCursor =mDb.rawQuery(Query, new String[] {RythubazarCode, formattedDate});
	      	 
	      	if(mCursor.getCount() >0)
	      	{
	      	    mCursor.close();
	      	    return true;
	      	}	
	      	else
	      	{
	      	mCursor.close();
	      		return false;	
	      	}
	      }
	        return false;
	   }
	  
	    
	    
	    /**
	     * Inserts each JSON object as a row through one compiled statement reused inside a single
	     * transaction. An object missing a field throws JSONException, which is printed and that
	     * object is skipped. The loop goes on because the next object rebinds all 11 parameters
	     * before executing.
	     */
	    public void InserPriceDataBulk(JSONArray jsonarray)
	     {
	         String sql = "insert into VegPrices(VegetableCode,IconName,VegetableName,IdVegPrices,Price,LocalMarketPrice,RybPriceStatus,LocalPriceStatus,RythuBazarName,ReportedDate,RythubazarCode) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
	         SQLiteStatement stmt = mDb.compileStatement(sql);
	         try{
	        	 mDb.beginTransaction();

	         int jcount = jsonarray.length();
	         for (int i = 0; i < jcount; i++)
	         	{
	             try {
	
	             	JSONObject jsonobject = jsonarray.getJSONObject(i);
	     
	               		stmt.bindString(1, jsonobject.getString("VegetableCode"));
	               		stmt.bindString(2, jsonobject.getString("IconName"));
	               		stmt.bindString(3, jsonobject.getString("VegetableName"));
	               		stmt.bindString(4, jsonobject.getString("IdVegPrices"));
	               		stmt.bindString(5, jsonobject.getString("Price"));
	               		stmt.bindString(6, jsonobject.getString("LocalMarketPrice"));         		
	               		stmt.bindString(7, jsonobject.getString("RybPriceStatus"));	  
	               		stmt.bindString(8, jsonobject.getString("LocalPriceStatus"));	  
	               		stmt.bindString(9, jsonobject.getString("RythuBazarName"));	  
	               		stmt.bindString(10, ConvertJsonDate(jsonobject.getString("ReportedDate")));	  
	               		stmt.bindString(11, jsonobject.getString("RythubazarCode"));	  	               		
	               		// A duplicate IdVegPrices, whether already stored or repeated in the
	               		// array, violates the UNIQUE constraint and throws here. A bad date in
	               		// ConvertJsonDate throws too. Either way the finally block ends the
	               		// transaction without it being marked successful, so none of the batch is
	               		// kept.
	               		stmt.executeInsert();
      
	               		stmt.clearBindings();
	       
	             	} catch (JSONException e) {
	                     e.printStackTrace();
	             	}
	         	}
	         // Reached only when every row was handled, so the batch commits as a whole.
	         mDb.setTransactionSuccessful();
	         }finally {
	         	stmt.close();
	         	mDb.endTransaction();
	         }
	     }

	    /**
	     * Deletes all stored rows of each market code found in the array, inside one transaction.
	     * Only a code equal to the previous object's code is skipped: codes A,A,B,A run the delete
	     * for A, B, then A again, which finds nothing more to remove. Running this before
	     * InserPriceDataBulk on the same array replaces those markets' rows.
	     */
	    public void DeletePriceDataBulk(JSONArray jsonarray)
	     {
	        
	         try{
	        	 mDb.beginTransaction();
	         
	         String lastRybcode="";
	         for (int i = 0; i < jsonarray.length(); i++)
	         	{
	             try {
	
										JSONObject jsonobject = jsonarray.getJSONObject(i);
	
								             	if(!lastRybcode.equals(jsonobject.getString("RythubazarCode")))
								             	{
								             		lastRybcode=jsonobject.getString("RythubazarCode");
								             		String sql = "delete from VegPrices where RythubazarCode=?";
								             		mDb.execSQL(sql, new Object[] {lastRybcode});
								             		
								             	}
		
	       
	             	} catch (JSONException e) {
	                     e.printStackTrace();
	             	}
	         	}
	         mDb.setTransactionSuccessful();
	         }finally {
	         	mDb.endTransaction();
	         }
	     }

	    
	    /** 
	     * Takes a date in the JSON format /Date(ms)/, where ms is the number of
	     * milliseconds since 1/1/1970 UTC, and returns it as a "yyyy-MM-dd" string.
	     * 
	     * @param input The JSON date value
	     * @return The formatted date
	     */
	    private static String ConvertJsonDate(String input)
	    {
	    	// Uses the device's default time zone, so a timestamp near midnight UTC can format as
	    	// the neighbouring day.
	    	Calendar calendar = Calendar.getInstance();
	    	
	    	   // Strips the wrapper, e.g. "/Date(86400000)/" leaves "86400000" for Long.valueOf.
	    	   // Any other text left over, such as an offset like "+0530", makes Long.valueOf
	    	   // throw NumberFormatException.
	    	   String millisText = input.replace("/Date(", "").replace(")/", "");
	    	   Long timeInMillis =Long.valueOf(millisText);
	    	   
	    	           calendar.setTimeInMillis(timeInMillis);
	    	           
	    	           SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	    		return df.format(calendar.getTime());
	      
	    }
}

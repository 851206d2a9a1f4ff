/*
 * Opens the shared Rythubazar SQLite database through an SQLiteOpenHelper and defines its five
 * tables: States, Districts, Rythubazars, vegetable and VegPrices. A caller constructs the adapter
 * with a Context, calls open() first and close() when done. CreateAllTables uses the mDb handle
 * that open() stores, so calling it before open() throws a NullPointerException. The helper's
 * onCreate and CreateAllTables run the same statements, so either path yields the same schema.
 */
package com.lorvario.rythubazar;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainDbAdapter {

    public static final String DATABASE_NAME = "Rythubazar";
    /**
     * RbazarsDbAdapter opens the same file name with its own helper and also uses 6. Raising this
     * value makes the next open() call onUpgrade, which drops every table.
     */
    public static final int DATABASE_VERSION = 6;

    private static final String TAG = "MainDbAdapter";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Columns other than _id carry no declared type, so SQLite keeps each value as given.
            // The UNIQUE clauses make a plain insert fail when the key is repeated: StateCode,
            // DistrictCode, RythuBazarCode, VegetableCode or IdVegPrices.
            db.execSQL("CREATE TABLE if not exists States (_id integer PRIMARY KEY autoincrement,StateCode,StateName,IdState,IsVisible, UNIQUE (StateCode));");
            db.execSQL("CREATE TABLE if not exists Districts (_id integer PRIMARY KEY autoincrement,StateCode,DistrictCode,DistrictName,IdDistrict,IsVisible, UNIQUE (DistrictCode));");
            db.execSQL("CREATE TABLE if not exists Rythubazars (_id integer PRIMARY KEY autoincrement,RythuBazarCode,DistrictCode,RythuBazarName,idRythuBazar,IsVisible,latitude,longitude, UNIQUE (RythuBazarCode));");
            db.execSQL("CREATE TABLE if not exists vegetable (_id integer PRIMARY KEY autoincrement,VegetableCode,IconName,VegetableName,IdVegetables,IsVisible,TeluguUnicodeName, UNIQUE (VegetableCode));");
            db.execSQL("CREATE TABLE if not exists VegPrices (_id integer PRIMARY KEY autoincrement,VegetableCode,IconName,VegetableName,IdVegPrices,Price,LocalMarketPrice,RybPriceStatus,LocalPriceStatus,RythuBazarName,ReportedDate,RythubazarCode, UNIQUE (IdVegPrices));");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Tables are dropped rather than migrated and onCreate rebuilds them empty, so every
            // cached row must be fetched again after a version change.
            db.execSQL("DROP TABLE IF EXISTS States");
            db.execSQL("DROP TABLE IF EXISTS Districts");
            db.execSQL("DROP TABLE IF EXISTS Rythubazars");
            db.execSQL("DROP TABLE IF EXISTS vegetable");
            db.execSQL("DROP TABLE IF EXISTS VegPrices");
            onCreate(db);
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public MainDbAdapter(Context ctx) {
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
    public MainDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes the database it opened. Before open() the helper is null and
     * this does nothing.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public void CreateAllTables()
    {

        // Unlike onCreate, this runs on every call, and "if not exists" skips tables already
        // present. One such case is a file first created by RbazarsDbAdapter's helper with only
        // the Rythubazars table.
        mDb.execSQL("CREATE TABLE if not exists States (_id integer PRIMARY KEY autoincrement,StateCode,StateName,IdState,IsVisible, UNIQUE (StateCode));");
        mDb.execSQL("CREATE TABLE if not exists Districts (_id integer PRIMARY KEY autoincrement,StateCode,DistrictCode,DistrictName,IdDistrict,IsVisible, UNIQUE (DistrictCode));");
        mDb.execSQL("CREATE TABLE if not exists Rythubazars (_id integer PRIMARY KEY autoincrement,RythuBazarCode,DistrictCode,RythuBazarName,idRythuBazar,IsVisible,latitude,longitude, UNIQUE (RythuBazarCode));");
        mDb.execSQL("CREATE TABLE if not exists vegetable (_id integer PRIMARY KEY autoincrement,VegetableCode,IconName,VegetableName,IdVegetables,IsVisible,TeluguUnicodeName, UNIQUE (VegetableCode));");
        mDb.execSQL("CREATE TABLE if not exists VegPrices (_id integer PRIMARY KEY autoincrement,VegetableCode,IconName,VegetableName,IdVegPrices,Price,LocalMarketPrice,RybPriceStatus,LocalPriceStatus,RythuBazarName,ReportedDate,RythubazarCode, UNIQUE (IdVegPrices));");
    }

}

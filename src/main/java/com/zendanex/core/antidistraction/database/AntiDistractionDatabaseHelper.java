/*
 * Owns the SQLite schema for blocked events, a single BLOCKED_EVENTS table whose column-name
 * constants CoreBlockedEventsDAO reuses in its queries. SQLiteOpenHelper calls onCreate when the
 * database file is first made and onUpgrade when DATABASE_VERSION is raised.
 */
package com.zendanex.core.antidistraction.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendanex.core.common.qlogger.Log;


public class AntiDistractionDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_BLOCKED_EVENTS = "BLOCKED_EVENTS";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_NUMBER = "NUMBER";
    public static final String COLUMN_TIME_STAMP = "TIME_STAMP";
    public static final String COLUMN_SEEN = "SEEN";
    public static final String COLUMN_DETAILS_SEEN = "DETAILS_SEEN";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_ADDITIONAL_INFO= "ADDITIONAL_INFO";

    private static final String DATABASE_NAME = "antidistraction.db";
    /**
     * Raising this value makes onUpgrade drop and recreate the table, losing every stored event.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * SEEN and DETAILS_SEEN hold the 0 or 1 the DAO writes, and TYPE holds an enum constant's
     * name. Only NAME and ADDITIONAL_INFO may be null, so inserting a row without a number,
     * timestamp or type fails.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_BLOCKED_EVENTS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_NAME
            + " text ," + COLUMN_NUMBER
            + " text not null," + COLUMN_TIME_STAMP+ " integer not null,"
            + COLUMN_SEEN + " integer not null,"+ COLUMN_DETAILS_SEEN + " integer not null,"+ COLUMN_TYPE
            + " text not null," + COLUMN_ADDITIONAL_INFO+ " text );";

    public AntiDistractionDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(AntiDistractionDatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // No migration is done: existing rows are discarded before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCKED_EVENTS);
        onCreate(db);
    }

}

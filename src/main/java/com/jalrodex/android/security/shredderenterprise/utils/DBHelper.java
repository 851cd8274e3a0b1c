/*
 * SQLite helper that keeps activation status strings in a single table. insertContact appends a
 * row, and SQLite assigns its id because an "integer primary key" column aliases the rowid.
 * getData reads back the status for one id.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MyDBName.db";
    public static final String CONTACTS_TABLE_NAME = "activation_status";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_NAME = "status";



    public DBHelper(Context context) {
        // Schema version 1. The file and its table are created lazily, with onCreate running on
        // the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table activation_status(id integer primary key, status text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean insertContact (String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);

        // insert reports failure by returning -1, but that value is not read, so this method
        // always returns true.
        db.insert(CONTACTS_TABLE_NAME, null, contentValues);
        return true;
    }

    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The caller owns the returned cursor and must close it. An unknown id yields an empty
        // cursor, so check moveToFirst before reading.
        Cursor res =  db.rawQuery( "select status from "+CONTACTS_TABLE_NAME+" where id="+id, null );
        return res;
    }
}

/*
 * Opens a local SQLite database holding one user table keyed by uid, and makes the constructor
 * open it at once so the table exists before anyone queries it.
 */
package com.iqiyi.psdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The passport's user table; making one creates the database and its table if missing.
 */
public class PBUserTable extends SQLiteOpenHelper {
    private static final String DB_NAME = "passport_user.db";

    public PBUserTable(Context context) {
        // Version 1; onUpgrade only runs if a later build passes a higher number here.
        super(context, DB_NAME, null, 1);
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS user (uid TEXT PRIMARY KEY, account TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The create statement uses IF NOT EXISTS, so an upgrade keeps the rows already stored.
        onCreate(db);
    }
}

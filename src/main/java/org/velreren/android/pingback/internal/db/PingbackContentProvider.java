/*
 * Content provider over the single table pingback_storage. onCreate only builds the open helper;
 * the database opens on the first read or write, and version 1 creates the table then, while an
 * upgrade leaves it unchanged. Every call passes its Uri through table, which accepts only that
 * table name, and hands the rest to SQLiteDatabase. queryNumEntries is a static helper that counts
 * rows through the content resolver.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The pingback store: table pingback_storage of the app's database "pingback.db". An insert
 * replaces the row of the same _id. A query's sort order may end with " LIMIT n".
 */
public class PingbackContentProvider extends ContentProvider {
    private static final String TABLE = "pingback_storage";
    /**
     * The provider's authority, from the manifest; null until a data source has looked it up.
     */
    public static volatile String sAuthority;
    /**
     * Made in onCreate; each call gets the database from it, so the open happens lazily on first
     * use.
     */
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "pingback.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // uuid is the empty string when an insert leaves it out; AUTOINCREMENT keeps a
                // deleted row's _id from being handed out again.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " uuid TEXT DEFAULT '', state INT, type INT, target_timestamp INT, object BLOB, create_at INT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Counts the rows of the table that match the selection.
     */
    public static long queryNumEntries(Context context, String table, String selection, String[] selectionArgs) {
        // Uses sAuthority as it is; until a data source has set it, the Uri names the authority
        // null.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + sAuthority + "/" + table),
                new String[]{"count(*)"}, selection, selectionArgs, null);
        try {
            // A null cursor or a result with no row gives 0.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String table(Uri uri) {
        if (!TABLE.equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("Unknown table: " + uri);
        }
        return TABLE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // sortOrder goes in as the ORDER BY text, so "create_at DESC LIMIT 20" yields ORDER BY
        // create_at DESC LIMIT 20, which is how the store caps a load.
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With REPLACE, values carrying an existing _id delete that row and insert the new one in
        // its place.
        long id = mHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict gives -1 on error, which becomes a null Uri.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

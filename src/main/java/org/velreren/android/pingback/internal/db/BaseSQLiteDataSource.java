package org.velreren.android.pingback.internal.db;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import org.velreren.android.pingback.internal.logger.PingbackLog;

/**
 * A table of PingbackContentProvider, reached through the content resolver.
 */
public abstract class BaseSQLiteDataSource {
    private static final String TAG = "PingbackManager.BaseSQLiteDataSource";
    protected final Context mContext;
    protected final Uri mContentUri;
    /**
     * False when the provider is not declared in the app's manifest.
     */
    protected final boolean mDataSourceAvailable;

    protected BaseSQLiteDataSource(Context context) {
        mContext = context;
        try {
            // This writes the shared static, so every data source and queryNumEntries use the same
            // authority; a failed lookup leaves any value found earlier in place.
            PingbackContentProvider.sAuthority = context.getPackageManager()
                    .getProviderInfo(new ComponentName(context, PingbackContentProvider.class), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            handleDatabaseException(e, "PM_db_no_provider", null);
        }
        // Tested after the catch, so when another data source already found the authority this one
        // counts as available even if its own lookup failed.
        mDataSourceAvailable = PingbackContentProvider.sAuthority != null;
        mContentUri = Uri.parse("content://" + PingbackContentProvider.sAuthority + "/" + getTableName());
    }

    protected abstract String getTableName();

    protected void handleDatabaseException(Exception e, String code, Object detail) {
        PingbackLog.e(TAG, code, " ", detail, " ", e);
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    protected byte[] getBlobSafe(Cursor cursor, int index) {
        try {
            return cursor.getBlob(index);
        } catch (RuntimeException e) {
            return null;
        }
    }

    protected long getLongSafe(Cursor cursor, int index, long fallback) {
        try {
            // isNull is checked first so a NULL column gives the fallback, not whatever getLong
            // returns for NULL.
            return cursor.isNull(index) ? fallback : cursor.getLong(index);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    protected int getIntSafe(Cursor cursor, int index, int fallback) {
        try {
            return cursor.isNull(index) ? fallback : cursor.getInt(index);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    protected String getStringSafe(Cursor cursor, int index, String fallback) {
        try {
            return cursor.isNull(index) ? fallback : cursor.getString(index);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}

package com.iqiyi.vr.passport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.db.PBUserCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's record of its passport users (one row a user id, the latest one active), in the
 * app's database.
 */
public class UserRecordOperator extends SQLiteOpenHelper {
    private static final String TABLE = "user_records";
    private static volatile UserRecordOperator sInstance;

    /** Opens (or creates) the user table; the latest instance serves the static calls. */
    public UserRecordOperator(Context context) {
        super(context, "vr_passport_users.db", null, 1);
        sInstance = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (uid TEXT PRIMARY KEY, info TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /** The user saved last; a logged-out empty user when there is none. */
    public static UserInfo getLatestActiveUser() {
        if (sInstance != null) {
            try (Cursor c = sInstance.getReadableDatabase().query(TABLE, new String[]{"info"}, null, null,
                    null, null, "time DESC, rowid DESC", "1")) {
                if (c.moveToFirst()) {
                    return PBUserCache.fromJson(new JSONObject(c.getString(0)));
                }
            } catch (JSONException e) {
                return new UserInfo();
            }
        }
        return new UserInfo();
    }

    public static void saveOrUpdate(UserInfo user) {
        ContentValues values = new ContentValues();
        String uid = user.getLoginResponse() == null ? null : user.getLoginResponse().getUserId();
        values.put("uid", uid == null ? "" : uid);
        values.put("info", new JSONObject(PBUserCache.toMap(user)).toString());
        values.put("time", System.currentTimeMillis());
        sInstance.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

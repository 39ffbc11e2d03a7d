/*
 * Keeps the user info map as one JSON string under a single key in PBSP's big-value storage, and
 * turns it back into a JSONObject on read. saveUserInfo and getCacheUserInfo share only that key.
 * Reading is gated by isReadUserInfoFromSp, and a missing, empty or unparsable value comes back as
 * null.
 */
package com.iqiyi.psdk.base.db;

import android.content.Context;

import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBExceptionUtils;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.storage.StorageCheckor;

public class PBUserSpStore {

    public static final String TAG = "PBUserSpStore--->";
    private static final String PSDK_KEY_USERINFO = "key_user_info";
    private static final String PSDK_USER_INFO_SP_NAME = "com.iqiyi.passportsdk.userInfo";

    public static void saveUserInfo(HashMap<String, String> userInfoJson) {
        // Only null is rejected; an empty map is still written, as the string {}.
        if (userInfoJson == null) {
            PBLog.d(TAG, "userInfoJson is null or size is 0, so return");
            return;
        }
        String object = String.valueOf(new JSONObject(userInfoJson));
        PBLog.d(TAG, "saveUserInfo is : " + object);
        PBSP.saveBigKeyValueSync(PSDK_KEY_USERINFO, object);
    }

    public static JSONObject getCacheUserInfo() {
        if (!isReadUserInfoFromSp()) {
            PBLog.d(TAG, "isReadUserInfoFromSp return false, so not read userinfo from sp");
            return null;
        }
        // The empty default makes a missing key fall through to the null return below.
        String userInfoStr = PBSP.getBigValueSync(PSDK_KEY_USERINFO, "");

        PBLog.d(TAG, "getCacheUserInfo is : " + userInfoStr);
        if (!PBUtils.isEmpty(userInfoStr)) {
            try {
                JSONObject userInfo = new JSONObject(userInfoStr);
                return userInfo;
            } catch (JSONException e) {
                PBLog.d(TAG, "getCacheUserInfo failed");
                PBExceptionUtils.printStackTrace(e);
            }
        }
        return null;
    }

    private static boolean isReadUserInfoFromSp() {
        // When PBUtils.isIqiyiPackage is false for the app, the read is always allowed and the
        // PBSpUtil switch is never consulted; otherwise that switch decides.
        return (!PBUtils.isIqiyiPackage(PB.app())) || PBSpUtil.isReadUserInfoFromSp();
    }

    public static File getInternalStorageFilesDir(Context context, String searchDir) {
        return StorageCheckor.getInternalStorageFilesDir(context, searchDir);
    }

}

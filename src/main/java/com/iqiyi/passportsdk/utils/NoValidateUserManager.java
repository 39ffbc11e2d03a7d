/*
 * Keeps the saved accounts as one JSON array string in the passport shared preferences.
 * getUserData decodes it and drops expired entries. saveUserInfo and removeInfoByUid read that
 * list, edit it and write the whole array back through save, so expired entries disappear on the
 * next write. Every public method is synchronized on the class, so no two read-modify-write
 * sequences interleave.
 */
package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.bean.PsdkLoginInfoBean;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.utils.PBSpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts that logged out keeping a switch token, so that they log in again without a
 * code; at most three, the latest first, each until its token expires.
 */
public class NoValidateUserManager {
    private static final String KEY = "psdk_no_validate_users";
    private static final int MAX = 3;

    private NoValidateUserManager() {
    }

    public static synchronized List<PsdkLoginInfoBean> getUserData() {
        List<PsdkLoginInfoBean> list = new ArrayList<>();
        try {
            // A missing key reads as "[]" and gives an empty list. A corrupt store is logged, and
            // the entries read before the error are returned.
            JSONArray array = new JSONArray(PBSP.getValue(KEY, "[]", PBSpUtil.SP_NAME));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // expire is in milliseconds; an entry without it reads 0 and is dropped. The last
                // two flags are always false here because save doesn't write them.
                if (o.optLong("expire") > System.currentTimeMillis()) {
                    list.add(new PsdkLoginInfoBean(o.optString("icon"), o.optString("name"), o.optString("phone"),
                            o.optString("vip"), o.optString("uid"), o.optString("token"), o.optLong("add"),
                            o.optLong("expire"), false, false));
                }
            }
        } catch (JSONException e) {
            PassportLog.d("NoValidateUserManager", "bad store: " + e.getMessage());
        }
        return list;
    }

    public static synchronized void saveUserInfo(PsdkLoginInfoBean bean) {
        List<PsdkLoginInfoBean> list = getUserData();
        // Removing the uid first keeps one entry per account, and inserting at index 0 makes this
        // entry the latest.
        removeByUid(list, bean.getUserId());
        list.add(0, bean);
        // Trims to MAX. For example, stored [A,B,C] plus D gives [D,A,B,C], which is cut to
        // [D,A,B]; saving B again gives [B,A,C].
        save(list.subList(0, Math.min(MAX, list.size())));
    }

    public static synchronized void removeInfoByUid(String uid) {
        List<PsdkLoginInfoBean> list = getUserData();
        removeByUid(list, uid);
        save(list);
    }

    private static void removeByUid(List<PsdkLoginInfoBean> list, String uid) {
        // Walks backwards so that removing an entry doesn't shift the entries still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUserId().equals(uid)) {
                list.remove(i);
            }
        }
    }

    private static void save(List<PsdkLoginInfoBean> list) {
        JSONArray array = new JSONArray();
        try {
            for (PsdkLoginInfoBean b : list) {
                array.put(new JSONObject().put("icon", b.getUserIconUrl()).put("name", b.getUserNickname())
                        .put("phone", b.getUserPhoneNum()).put("vip", b.getUserVipLevel()).put("uid", b.getUserId())
                        .put("token", b.getUserToken()).put("add", b.getAddTime()).put("expire", b.getExpireTime()));
            }
        } catch (JSONException e) {
            PassportLog.d("NoValidateUserManager", "not saved: " + e.getMessage());
        }
        // The array is written even after a JSON error, so the store then holds only the entries
        // put before the failing one.
        PBSP.saveKeyValue(KEY, array.toString(), PBSpUtil.SP_NAME);
    }
}

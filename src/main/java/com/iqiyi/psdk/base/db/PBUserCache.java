/*
 * Turns a UserInfo into a flat map of strings and back. toMap writes fixed keys for the user's own
 * fields, then uses reflection to write each public non-static String, int, long or boolean field
 * of the login response and VIP under "r." and "vip." prefixes. fromJson reverses this, setting
 * those fields by name. save hands the map to PBUserSpStore, and load reads that store's JSON
 * back.
 */
package com.iqiyi.psdk.base.db;

import com.iqiyi.passportsdk.external.UserCache;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.utils.PBExceptionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's own user store, kept by PBUserSpStore as one JSON object: the user's status and
 * account details, and every public text, number and flag of the login response and its VIP.
 * Saves run on a worker thread, or at once for a store made with sync (a migration, whose old
 * store is blanked right after).
 */
public class PBUserCache implements UserCache {
    /**
     * One thread shared by every instance, so asynchronous saves are written in the order they
     * were submitted; being a daemon, it does not keep the process alive.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PBUserCache");
        t.setDaemon(true);
        return t;
    });
    private final boolean sync;

    public PBUserCache() {
        this(false);
    }

    public PBUserCache(boolean sync) {
        this.sync = sync;
    }

    @Override
    public UserInfo load() {
        JSONObject json = PBUserSpStore.getCacheUserInfo();
        // Null when nothing has been stored.
        return json == null ? null : fromJson(json);
    }

    /** The user in a JSON object of this store's form (see toMap). */
    public static UserInfo fromJson(JSONObject json) {
        UserInfo user = new UserInfo();
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        UserInfo.Vip vip = new UserInfo.Vip();
        try {
            // A missing status reads as LOGOUT, and an unknown name makes valueOf throw, which
            // also ends in LOGOUT.
            user.setUserStatus(UserInfo.USER_STATUS.valueOf(json.optString("status", "LOGOUT")));
        } catch (IllegalArgumentException e) {
            user.setUserStatus(UserInfo.USER_STATUS.LOGOUT);
        }
        // The null fallbacks keep absent fields null rather than empty, matching toMap, which
        // writes no key for null values.
        user.setUserAccount(json.optString("account", null));
        user.setUserPhoneNum(json.optString("phoneNum", null));
        user.setUserEmail(json.optString("email", null));
        user.setAreaCode(json.optString("areaCode", null));
        user.setLastIcon(json.optString("lastIcon", null));
        user.setAuth(json.optString("auth", null));
        response.setUserId(json.optString("uid", null));
        boolean hasVip = false;
        // A key "r.uname" sets the response field "uname", and "vip.status" sets the VIP field
        // "status"; other keys are ignored here.
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith("r.")) {
                set(response, key.substring(2), json.optString(key));
            } else if (key.startsWith("vip.")) {
                // Any "vip." key brings the VIP back; with none the VIP stays null, as toMap
                // writes no such keys for a null VIP.
                hasVip = true;
                set(vip, key.substring(4), json.optString(key));
            }
        }
        response.vip = hasVip ? vip : null;
        user.setLoginResponse(response);
        return user;
    }

    @Override
    public void save(UserInfo user) {
        // The map is built on the calling thread, so the write reflects the user at the time of
        // the call, even if the user changes before the worker runs.
        final HashMap<String, String> map = toMap(user);
        if (sync) {
            PBUserSpStore.saveUserInfo(map);
        } else {
            WRITER.execute(() -> PBUserSpStore.saveUserInfo(map));
        }
    }

    /** The user's values by key, as this store keeps them. */
    public static HashMap<String, String> toMap(UserInfo user) {
        final HashMap<String, String> map = new HashMap<>();
        if (user != null) {
            // A null user gives an empty map; otherwise status is always present.
            map.put("status", String.valueOf(user.getUserStatus()));
            put(map, "account", user.getUserAccount());
            put(map, "phoneNum", user.getUserPhoneNum());
            put(map, "email", user.getUserEmail());
            put(map, "areaCode", user.getAreaCode());
            put(map, "lastIcon", user.getLastIcon());
            put(map, "auth", user.getAuth());
            UserInfo.LoginResponse response = user.getLoginResponse();
            if (response != null) {
                put(map, "uid", response.getUserId());
                collect(map, "r.", response);
                if (response.vip != null) {
                    collect(map, "vip.", response.vip);
                }
            }
        }
        return map;
    }

    private static void put(HashMap<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static void collect(HashMap<String, String> map, String prefix, Object bean) {
        // getFields returns public fields only, inherited ones included.
        for (Field f : bean.getClass().getFields()) {
            // Fields of other types, such as nested objects, are skipped; the VIP object is
            // collected separately under its own prefix.
            if (!Modifier.isStatic(f.getModifiers()) && isPlain(f.getType())) {
                try {
                    Object value = f.get(bean);
                    if (value != null) {
                        // Values become text with String.valueOf, e.g. int 5 as "5" and true as
                        // "true".
                        map.put(prefix + f.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    PBExceptionUtils.printStackTrace(e);
                }
            }
        }
    }

    /**
     * An unknown name throws NoSuchFieldException, and a bad number such as "abc" for an int
     * throws NumberFormatException; both are logged, and the field keeps its default.
     */
    private static void set(Object bean, String name, String value) {
        try {
            Field f = bean.getClass().getField(name);
            Class<?> t = f.getType();
            if (t == String.class) {
                f.set(bean, value);
            } else if (t == int.class) {
                f.setInt(bean, Integer.parseInt(value));
            } else if (t == long.class) {
                f.setLong(bean, Long.parseLong(value));
            } else if (t == boolean.class) {
                // Anything but "true", in any case, reads as false.
                f.setBoolean(bean, Boolean.parseBoolean(value));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            PBExceptionUtils.printStackTrace(e);
        }
    }

    /**
     * The same four types that set can parse back, so every collected value can be restored.
     */
    private static boolean isPlain(Class<?> t) {
        return t == String.class || t == int.class || t == long.class || t == boolean.class;
    }
}

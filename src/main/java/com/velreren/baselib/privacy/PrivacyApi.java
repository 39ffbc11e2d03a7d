package com.velreren.baselib.privacy;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry of the privacy library. The host registers its IPrivacyLogic here; every privacy-sensitive
 * read goes through it.
 */
public class PrivacyApi {

    /** Interval levels of a cached privacy value. */
    public static final int INTERVAL_MAJOR = 1;
    public static final int INTERVAL_NORMAL = 2;
    public static final int INTERVAL_BLOCK = 3;

    private static final String SP_SCENE_STATE = "privacy_scene_state";

    private static volatile IPrivacyLogic sPrivacyLogic;
    /** Each value read from the system, by key: {value, time of the read}. */
    private static final Map<String, Object[]> sCache = new ConcurrentHashMap<>();

    /** Reads one value from the system; it may throw, which counts as no value. */
    public interface Reader {
        String read(Context context) throws Exception;
    }

    /**
     * Registers the host's logic; a later call replaces the earlier one.
     */
    public static void initPrivacyConfig(IPrivacyLogic privacyLogic) {
        sPrivacyLogic = privacyLogic;
    }

    /**
     * How long, in milliseconds, a value of the given interval level is reused before it is read
     * again: a major value 10 minutes, a normal one 1 minute; a blocked value is never read (-1)
     * and an unknown level is not cached (0).
     */
    public static long getDefaultInterval(int type) {
        switch (type) {
            case INTERVAL_MAJOR:
                return 10 * 60 * 1000L;
            case INTERVAL_NORMAL:
                return 60 * 1000L;
            case INTERVAL_BLOCK:
                return -1;
            default:
                return 0;
        }
    }

    /**
     * Reads a privacy-sensitive value as the registered logic allows: "" while no logic is
     * registered or the user has not agreed to the privacy policy, when the app holds none of the
     * given permissions (none given: no permission needed), or when the logic's interval for the
     * level is negative (blocked). Otherwise the value read is kept for the level's interval and
     * read again after it. A null context means the logic's context.
     */
    public static String read(Context context, String key, int level, Reader reader, String... anyPermission) {
        IPrivacyLogic logic = sPrivacyLogic;
        if (logic == null || !logic.isLicensed()) {
            return "";
        }
        Context ctx = context != null ? context : logic.getContext();
        long interval = logic.getInterval(level);
        if (ctx == null || interval < 0 || !hasAnyPermission(ctx, anyPermission)) {
            return "";
        }
        long now = System.currentTimeMillis();
        Object[] cached = sCache.get(key);
        if (cached != null && now - (Long) cached[1] < interval) {
            return (String) cached[0];
        }
        String value;
        try {
            value = reader.read(ctx);
        } catch (Exception e) {
            value = null;
        }
        value = value == null ? "" : value;
        sCache.put(key, new Object[]{value, now});
        return value;
    }

    private static boolean hasAnyPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return permissions.length == 0;
    }

    /** The phone's Android id. */
    public static String getPhAndId(Context context) {
        return read(context, "phAndId", INTERVAL_MAJOR,
                c -> Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** The newest location the system knows, as "latitude,longitude"; "" if none. */
    public static String getPhGps(Context context) {
        return read(context, "phGps", INTERVAL_NORMAL, c -> {
            Location last = getLastKnownLocation(c);
            return last == null ? "" : last.getLatitude() + "," + last.getLongitude();
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The location in Baidu's (BD-09) coordinates, which only Baidu's location SDK gives; this app
     * has none, so there is no such location ("").
     */
    public static String getPhBdGps(Context context) {
        return "";
    }

    /** The newest of the locations the system's providers last had; null if none. */
    private static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Whether this process is in the background (not foreground); null while no logic is
     * registered or the system does not list this process.
     */
    public static Boolean isAppProcessInBackground() {
        IPrivacyLogic logic = sPrivacyLogic;
        Context context = logic == null ? null : logic.getContext();
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return null;
    }

    /**
     * The user's switch of a scene for a permission group ("true" when granted), kept per app;
     * null when never set, and while the user has not agreed to the privacy policy.
     */
    public static String getSceneState(Context context, String formatPermission, String sceneType) {
        IPrivacyLogic logic = sPrivacyLogic;
        if (logic == null || !logic.isLicensed()) {
            return null;
        }
        return sceneStates(context, logic).getString(formatPermission + "_" + sceneType, null);
    }

    /** Sets the user's switch of a scene for a permission group. */
    public static void setSceneState(Context context, String formatPermission, String sceneType, boolean granted) {
        IPrivacyLogic logic = sPrivacyLogic;
        if (logic != null) {
            sceneStates(context, logic).edit()
                    .putString(formatPermission + "_" + sceneType, String.valueOf(granted)).apply();
        }
    }

    private static SharedPreferences sceneStates(Context context, IPrivacyLogic logic) {
        Context ctx = context != null ? context : logic.getContext();
        return ctx.getSharedPreferences(SP_SCENE_STATE, Context.MODE_PRIVATE);
    }
}

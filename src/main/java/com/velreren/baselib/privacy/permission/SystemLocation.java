package com.velreren.baselib.privacy.permission;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.velreren.baselib.privacy.util.Utils;

/**
 * The app's location, on Android's LocationManager: the last location the system gave is kept as
 * the cache; a system call asks for the current location (fine permission: GPS if on, else the
 * network) and answers through the callback on the main thread when it comes.
 */
class SystemLocation {

    private static final SystemLocation sInstance = new SystemLocation();
    private volatile Location mCache;
    private volatile long mCacheTime;

    static SystemLocation getInstance() {
        return sInstance;
    }

    /**
     * By the policy (PrivacyPermission.LocationPolicy): the cached location unless it is older than
     * expiredTime (ms; 0 or less: any age), and/or the system's current location. The cached
     * location is returned at once; one asked of the system comes only through the callback, and
     * null is returned.
     */
    Location getLocationFromCacheOrSystemInner(Context context, int policy, long expiredTime, LocationCallback callback) {
        Location cache = mCache;
        if (policy != PrivacyPermission.LocationPolicy.LOCATION_POLICY_ONLY_CALL_SYSTEM && cache != null
                && (expiredTime <= 0 || System.currentTimeMillis() - mCacheTime < expiredTime)) {
            answer(callback, true, "location from cache", cache);
            return cache;
        }
        if (policy == PrivacyPermission.LocationPolicy.LOCATION_POLICY_ONLY_CACHE) {
            answer(callback, false, "NO Location Cache", null);
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = Utils.hasSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!manager.isProviderEnabled(provider)) {
            answer(callback, false, "Location Provider Disabled", null);
            return null;
        }
        LocationManagerCompat.getCurrentLocation(manager, provider, null, ContextCompat.getMainExecutor(context), location -> {
            if (location != null) {
                mCache = location;
                mCacheTime = System.currentTimeMillis();
            }
            answer(callback, location != null, location != null ? "location from system" : "NO Location", location);
        });
        return null;
    }

    QYLocation getQYLocationFromCacheOrSystemInner(Context context, int policy, long expiredTime, QYLocationCallback callback) {
        return toQYLocation(getLocationFromCacheOrSystemInner(context, policy, expiredTime, qyCallback(callback)));
    }

    /** The cached location as {latitude, longitude}, of any age; null if there is none. */
    double[] getLocationOnlyCache(Context context, LocationCallback callback) {
        Location cache = getLocationFromCacheOrSystemInner(context,
                PrivacyPermission.LocationPolicy.LOCATION_POLICY_ONLY_CACHE, 0, callback);
        return cache == null ? null : new double[]{cache.getLatitude(), cache.getLongitude()};
    }

    double[] getQYLocationOnlyCache(Context context, QYLocationCallback callback) {
        return getLocationOnlyCache(context, qyCallback(callback));
    }

    private static LocationCallback qyCallback(QYLocationCallback callback) {
        return callback == null ? null : (isSuccess, message, location) -> callback.onResult(isSuccess, message, toQYLocation(location));
    }

    private static void answer(LocationCallback callback, boolean isSuccess, String message, Location location) {
        if (callback != null) {
            callback.onResult(isSuccess, message, location);
        }
    }

    private static QYLocation toQYLocation(Location location) {
        if (location == null) {
            return null;
        }
        QYLocation qyLocation = new QYLocation();
        qyLocation.setProvider(location.getProvider());
        qyLocation.setLatitude(location.getLatitude());
        qyLocation.setLongitude(location.getLongitude());
        qyLocation.setAccuracy(location.getAccuracy());
        return qyLocation;
    }
}

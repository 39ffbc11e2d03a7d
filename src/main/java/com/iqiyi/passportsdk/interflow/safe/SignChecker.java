/*
 * Decides whether another app may join interflow by the MD5 of its first signing certificate. A
 * match with this app's own signature passes, and so does a match with the signature stored for
 * that app in an authorised-caller map. The map loads lazily from shared preferences, where
 * remembered callers are kept as one JSON object mapping package to signature. A static switch
 * turns all checks off.
 */
package com.iqiyi.passportsdk.interflow.safe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.utils.PBSpUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Which apps may take part in interflow: an app signed with this app's key (same maker), or one
 * on the list of authorised callers with the signature (MD5) it was registered with. The list
 * keeps the callers registered to be remembered.
 */
public class SignChecker {
    private static final String KEY_AUTHORIZED = "psdk_interflow_authorized";
    private static final Map<String, CallerInfo> AUTH_LIST = new ConcurrentHashMap<>();
    private static volatile boolean sLoaded;
    private static volatile boolean sSkipCheckSign;

    private SignChecker() {
    }

    public static Map<String, CallerInfo> getAuthLists() {
        // This is a double-checked load. sLoaded is volatile, so only the first caller reads
        // preferences, and later callers see the filled map without locking. Loaded entries carry
        // empty strings in CallerInfo's last two fields.
        if (!sLoaded) {
            synchronized (SignChecker.class) {
                if (!sLoaded) {
                    JSONObject saved = safeJson(PBSP.getValue(KEY_AUTHORIZED, "{}", PBSpUtil.SP_NAME));
                    for (java.util.Iterator<String> it = saved.keys(); it.hasNext(); ) {
                        String pkg = it.next();
                        AUTH_LIST.put(pkg, new CallerInfo(pkg, saved.optString(pkg), "", ""));
                    }
                    sLoaded = true;
                }
            }
        }
        return AUTH_LIST;
    }

    public static void addAuthorizedCaller(String pkg, String sign, boolean remember) {
        // The entry goes into memory even when remember is false, and then lasts only until the
        // process ends.
        getAuthLists().put(pkg, new CallerInfo(pkg, sign, "", ""));
        if (remember) {
            // Stored text that does not parse becomes an empty object, so the save below then
            // keeps only this package.
            JSONObject saved = safeJson(PBSP.getValue(KEY_AUTHORIZED, "{}", PBSpUtil.SP_NAME));
            try {
                saved.put(pkg, sign);
            } catch (org.json.JSONException e) {
                return;
            }
            PBSP.saveKeyValue(KEY_AUTHORIZED, saved.toString(), PBSpUtil.SP_NAME);
        }
    }

    public static boolean isAuthorized(String pkg, String sign) {
        CallerInfo info = pkg == null ? null : getAuthLists().get(pkg);
        // A listed package signed with any other key is refused. A null package or a null
        // signature is refused too.
        return info != null && sign != null && sign.equals(info.sign);
    }

    /** MD5 of the package's first signing certificate; null when it is not installed. */
    public static String getPackageSign(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first certificate counts. No signatures, a missing package or a runtime
            // error all give null.
            return signatures == null || signatures.length == 0 ? null : DataEncryptor.md5(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static boolean checkAppSign(Context context, String pkg) {
        if (sSkipCheckSign) {
            return true;
        }
        String sign = getPackageSign(context, pkg);
        // For example, a caller signed with this app's key passes with no list entry. An
        // uninstalled caller gives a null signature and fails.
        return sign != null && (sign.equals(getPackageSign(context, context.getPackageName())) || isAuthorized(pkg, sign));
    }

    public static boolean checkIqiyiSign(Context context) {
        return checkAppSign(context, InterflowConstants.QIYI_PACKAGE_NAME);
    }

    public static boolean isSkipCheckSign() {
        return sSkipCheckSign;
    }

    public static void setSkipCheckSign(boolean skip) {
        sSkipCheckSign = skip;
    }

    private static JSONObject safeJson(String text) {
        try {
            return new JSONObject(text);
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }
}

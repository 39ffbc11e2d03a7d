/*
 * Builds report URLs and sends report bodies. Every URL starts from publicParams, an
 * insertion-ordered map, so the query order is fixed: public parameters first, then, for crash
 * URLs, t, sm, ct and crplgv. url() drops null or empty values and form-encodes the rest. Block
 * and frozen-frame URLs differ only in path and pass a null version, so the installed versionName
 * is looked up on each call. postWithGzip reports an IOException by returning false instead of
 * throwing it.
 */
package com.qualafen.crashreporter.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.qualafen.crashreporter.bean.BlockStatistics;
import com.qualafen.crashreporter.bean.NativeCrashStatistics;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The crash-report server's URLs, and the upload of block and frozen-frame reports. A URL's query
 * holds the public parameters (p package, v app version, os, model, crpo, crplg, ext, pchv), then
 * the report's own; empty values are left out.
 */
public class DeliverUtils {

    /** Crash logs go to /crash, block reports to /block, frozen-frame stats to /frozen. */
    static final String SERVER = "https://crash-report.example";

    /** appVersion may be null or empty: the installed version is sent then. */
    public static String constructUrl(Context context, NativeCrashStatistics statistics, String appVersion) {
        // A null or empty appVersion makes publicParams look up the installed versionName.
        Map<String, String> query = publicParams(context, appVersion, statistics.crpo, statistics.crplg,
                statistics.ext, statistics.pchv);
        // Added after the public parameters, so these follow them in the query.
        query.put("t", statistics.type);
        query.put("sm", statistics.sendMode);
        query.put("ct", statistics.crashType);
        query.put("crplgv", statistics.crplgv);
        return url("/crash", query);
    }

    public static String constructUrl(Context context, BlockStatistics statistics) {
        return url("/block", publicParams(context, statistics));
    }

    public static String constructFrozenFrameUrl(Context context, BlockStatistics statistics) {
        return url("/frozen", publicParams(context, statistics));
    }

    /** Puts the URL's public parameters into the report's body as well. */
    public static void addMirrorPublicParamsToBody(Context context, JSONObject body, BlockStatistics statistics)
            throws JSONException {
        // Copies every entry, empty strings included, unlike url(), which drops empty values from
        // the query.
        for (Map.Entry<String, String> param : publicParams(context, statistics).entrySet()) {
            body.put(param.getKey(), param.getValue());
        }
    }

    /** Form-encodes text (UTF-8). */
    public static String encoding(String text) {
        try {
            // Form encoding: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached there.
            throw new IllegalStateException(e);
        }
    }

    /** POSTs the JSON, gzipped; true only on HTTP 200. */
    public static boolean postWithGzip(JSONObject json, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait up to 30 s, blocking the calling thread;
            // FrozenFrameProvider calls this on the block monitor's worker.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Encoding", "gzip");
            // Closing the gzip stream writes its trailer before getResponseCode; without the close
            // the server would get a truncated body.
            try (OutputStream out = new GZIPOutputStream(conn.getOutputStream())) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, including other 2xx codes, gives false.
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            DebugLog.w("DeliverUtils", "post failed: ", e);
            // A malformed URL also lands here, because MalformedURLException is an IOException.
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Map<String, String> publicParams(Context context, BlockStatistics statistics) {
        return publicParams(context, null, statistics.crpo, statistics.crplg, statistics.ext, statistics.pchv);
    }

    private static Map<String, String> publicParams(Context context, String appVersion, String crpo, String crplg,
                                                    String ext, String pchv) {
        if (TextUtils.isEmpty(appVersion)) {
            try {
                // versionName can be null; url() then leaves v out, just as it does after the ""
                // fallback below.
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("p", context.getPackageName());
        params.put("v", appVersion);
        params.put("os", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("crpo", crpo);
        params.put("crplg", crplg);
        params.put("ext", ext);
        params.put("pchv", pchv);
        return params;
    }

    private static String url(String path, Map<String, String> query) {
        StringBuilder url = new StringBuilder(SERVER).append(path);
        // The first non-empty value gets '?' and later ones '&'. Example: with crpo empty, the
        // query reads "?p=…&v=…&os=…&model=…&crplg=…", with no "crpo=".
        char separator = '?';
        for (Map.Entry<String, String> param : query.entrySet()) {
            if (!TextUtils.isEmpty(param.getValue())) {
                url.append(separator).append(param.getKey()).append('=').append(encoding(param.getValue()));
                separator = '&';
            }
        }
        return url.toString();
    }
}

/*
 * Collects form fields in insertion order. The constructor starts them with the app package, its
 * version name, the device model and the OS release. Subclasses add theirs with put, and toString
 * joins them all into a url-encoded body.
 */
package com.velreren.report.upload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a form sent to a report server, with the app and device it comes from; toString
 * is the url-encoded body.
 */
public class UploadForm {

    private final Map<String, String> fields = new LinkedHashMap<>();

    protected UploadForm(Context context) {
        put("app", context.getPackageName());
        try {
            // A package the manager can't find still gets a version field, set to the empty
            // string.
            put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            put("version", "");
        }
        put("model", Build.MODEL);
        put("os", Build.VERSION.RELEASE);
    }

    protected void put(String name, String value) {
        // Null becomes the empty string, so encode always gets a value. A repeated name replaces
        // the value but keeps its first position.
        fields.put(name, value == null ? "" : value);
    }

    @Override
    public String toString() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Only values are encoded, so content "a b&c" is written as content=a+b%26c.
                body.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}

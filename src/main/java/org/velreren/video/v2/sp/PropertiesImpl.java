/*
 * Keeps each store as a java.util.Properties file that is read whole on every get and rewritten
 * whole on every put. load and put are static synchronized, so one put's read, change and write
 * cannot interleave with another put. Typed values are saved as their String.valueOf text and
 * parsed again on read.
 */
package org.velreren.video.v2.sp;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.velreren.video.util.reporter.DdErrorConstant;
import org.velreren.video.util.reporter.DdErrorReporter;

/**
 * The backup store: one properties file per name, "<sp>.properties" in the app's files directory,
 * every value kept as text. A file that can't be read counts as empty and is reported.
 */
public class PropertiesImpl implements ISharedPreference {

    private static File file(Context context, String sp) {
        return new File(context.getFilesDir(), sp + ".properties");
    }

    /**
     * A missing file gives an empty Properties without any report; only an IOException while
     * reading is reported.
     */
    private static synchronized Properties load(Context context, String sp) {
        Properties properties = new Properties();
        File file = file(context, sp);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                DdErrorReporter.reportError(e, DdErrorConstant.BIZ_READ_PROPERTIES_ERROR, null);
            }
        }
        return properties;
    }

    /**
     * Reloading inside the lock keeps the keys that other puts wrote to the same file. A null
     * value is saved as "" because Properties rejects null.
     */
    private static synchronized void put(Context context, String sp, String key, String value) {
        Properties properties = load(context, sp);
        properties.setProperty(key, value == null ? "" : value);
        try (OutputStream out = new FileOutputStream(file(context, sp))) {
            properties.store(out, null);
        } catch (IOException e) {
            DdErrorReporter.reportError(e, DdErrorConstant.BIZ_READ_PROPERTIES_ERROR, null);
        }
    }

    @Override
    public String getString(Context context, String sp, String key, String defValue) {
        return load(context, sp).getProperty(key, defValue);
    }

    @Override
    public void putString(Context context, String sp, String key, String value) {
        put(context, sp, key, value);
    }

    @Override
    public long getLong(Context context, String sp, String key, long defValue) {
        try {
            // Text that is not a number, such as the "" saved from a null putString, gives
            // defValue instead of throwing.
            return Long.parseLong(getString(context, sp, key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public void putLong(Context context, String sp, String key, long value) {
        put(context, sp, key, String.valueOf(value));
    }

    @Override
    public int getInt(Context context, String sp, String key, int defValue) {
        // The value is read as a long and narrowed, so a stored 4294967297 comes back as 1.
        return (int) getLong(context, sp, key, defValue);
    }

    @Override
    public void putInt(Context context, String sp, String key, int value) {
        put(context, sp, key, String.valueOf(value));
    }

    @Override
    public boolean getBoolean(Context context, String sp, String key, boolean defValue) {
        // Any text other than "true", ignoring case, reads as false, so a stored "" gives false
        // even when defValue is true.
        return Boolean.parseBoolean(getString(context, sp, key, String.valueOf(defValue)));
    }

    @Override
    public void putBoolean(Context context, String sp, String key, boolean value) {
        put(context, sp, key, String.valueOf(value));
    }

    @Override
    public void clearAllCache(Context context, String sp) {
        // Deleting the file drops every key at once, and the next get sees an empty store.
        file(context, sp).delete();
    }
}

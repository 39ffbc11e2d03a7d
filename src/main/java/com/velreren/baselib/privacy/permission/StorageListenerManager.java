/*
 * Delivers the storage result broadcast to registered callbacks, keeping read and write callbacks
 * in one list typed Object. The key_is_read flag of the intent picks which kind a result is for.
 * answer returns false for the other kind, so those callbacks stay registered for a later result.
 */
package com.velreren.baselib.privacy.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands the result of SafStorageActivity to the callers of requestStorage: a read result to the
 * read listeners, a write result to the write listeners.
 */
final class StorageListenerManager extends BroadcastListenerManager<Object> {

    static final String ACTION_STORAGE_RESULT = "qiyi.receiver.storage.permission.listener";
    private static StorageListenerManager sInstance;

    static synchronized StorageListenerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StorageListenerManager(context);
        }
        return sInstance;
    }

    private StorageListenerManager(Context context) {
        super(context, ACTION_STORAGE_RESULT);
    }

    /**
     * Read and write registration differ only in the parameter type, which lets the compiler
     * refuse any other object.
     */
    void registerReadListener(StorageConfig.StorageReadCallback callback) {
        registerListener(callback);
    }

    void registerWriteListener(StorageConfig.StorageWriteCallback callback) {
        registerListener(callback);
    }

    @Override
    boolean answer(Object listener, Intent result) {
        boolean isSuccess = result.getBooleanExtra("key_is_success", false);
        Uri uri = result.getParcelableExtra("key_uri");
        String message = result.getStringExtra("key_message");
        // A result without key_is_read is treated as a read result.
        if (result.getBooleanExtra("key_is_read", true)) {
            if (!(listener instanceof StorageConfig.StorageReadCallback)) {
                return false;
            }
            ((StorageConfig.StorageReadCallback) listener).onResult(isSuccess, uri,
                    result.getStringExtra("key_file_name"), result.getStringExtra("key_mime_type"), message);
        } else {
            if (!(listener instanceof StorageConfig.StorageWriteCallback)) {
                return false;
            }
            ((StorageConfig.StorageWriteCallback) listener).onResult(isSuccess, uri, message);
        }
        // True only for a matching callback, which BroadcastListenerManager then removes.
        return true;
    }
}

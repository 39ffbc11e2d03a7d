/*
 * A process-wide singleton that registers a broadcast receiver for the contact-result action when
 * it is created. Each matching broadcast's result flag, name and phone number are delivered to
 * every callback registered so far. The list is then emptied, so callbacks are one-shot and must
 * be registered again before the next request.
 */
package com.velreren.baselib.privacy.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.android.corejar.utils.CompatUtil;

public final class ContactListenerManager {

    public static final String ACTION_REQUEST_SINGLE_CONTACT_RECEIVER = "qiyi.receiver.contact.listener";
    public static final String KEY_CONTACT_RESULT = "key_contact_result";
    public static final String KEY_CONTACT_NAME = "key_contact_name";
    public static final String KEY_CONTACT_PHONE_NUMBER = "key_contact_ph_number";
    private static volatile ContactListenerManager sInstance;
    private CopyOnWriteArrayList<ContactCallback> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Double-checked locking on a volatile field builds the instance once. Only the first caller's
     * context is used to register the receiver, and later contexts are ignored.
     */
    public static ContactListenerManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ContactListenerManager.class) {
                if (sInstance == null) {
                    sInstance = new ContactListenerManager(context);
                }
            }
        }
        return sInstance;
    }

    private ContactListenerManager(Context context) {
        BroadcastReceiver contactReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && ACTION_REQUEST_SINGLE_CONTACT_RECEIVER.equals(intent.getAction())) {
                    // A missing result extra reads as false. The name and number are null when
                    // they are absent.
                    boolean result = intent.getBooleanExtra(KEY_CONTACT_RESULT, false);
                    String name = intent.getStringExtra(KEY_CONTACT_NAME);
                    String phoneNumber = intent.getStringExtra(KEY_CONTACT_PHONE_NUMBER);
                    notifyAllListener(result, name, phoneNumber);
                }
            }
        };
        CompatUtil.registerReceiver(context, contactReceiver,
                new IntentFilter(ACTION_REQUEST_SINGLE_CONTACT_RECEIVER));
    }

    void registerListener(ContactCallback callback) {
        if (callback == null) {
            return;
        }

        // Because contains compares with equals, registering the same callback twice still gives a
        // single delivery.
        if (!mListeners.contains(callback)) {
            mListeners.add(callback);
        }
    }

    private void notifyAllListener(boolean result, String name, String phoneNumber) {
        // The list is copied and cleared before any callback runs, so a callback that registers
        // itself again inside onResult waits for the next broadcast instead of running twice now.
        List<ContactCallback> callbacks = new ArrayList<>(mListeners);
        // If a callback throws, the callbacks after it in the copy are skipped, and they are
        // already removed from the list.
        mListeners.clear();
        for (ContactCallback callback : callbacks) {
            callback.onResult(result, name, phoneNumber);
        }
        callbacks.clear();
    }
}

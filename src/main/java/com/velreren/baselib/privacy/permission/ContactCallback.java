package com.velreren.baselib.privacy.permission;

/** The contact the user picked: its name and phone number; result false when none was picked. */
public interface ContactCallback {
    void onResult(boolean result, String name, String phoneNumber);
}

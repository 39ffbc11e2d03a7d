package org.velreren.video.module.api.passport;

import android.content.Context;
import android.os.Bundle;

import org.velreren.video.module.icommunication.Callback;

/**
 * The "passport" module's API of the login pages.
 */
public interface IPassportApiV2 {
    /**
     * Opens the lite login (from the application when the context is null); the callback gets
     * "success" once the user has logged in there, "cancel" when the page closes without it.
     */
    void openLiteWithSuccessCancelCallback(Context context, Bundle bundle, Callback<String> callback);
}

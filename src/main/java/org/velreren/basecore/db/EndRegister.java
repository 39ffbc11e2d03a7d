package org.velreren.basecore.db;

import android.content.Context;

/**
 * Made once the app's tables are registered (the passport's user records among them): from then
 * on the database operations run.
 */
public class EndRegister {
    public EndRegister(Context context) {
        DbOperationWrapper.start();
    }
}

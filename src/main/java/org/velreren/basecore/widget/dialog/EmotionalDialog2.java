/*
 * A two-button picture variant of AbstractAlertDialog whose Builder inherits all setup and only
 * decides which class newDialog creates.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * An alert with two buttons under a picture.
 */
public class EmotionalDialog2 extends AbstractAlertDialog {
    /**
     * Package-private, so code outside this package gets one through the Builder.
     */
    EmotionalDialog2(Context context) {
        super(context);
    }

    public static class Builder extends AbstractAlertDialog.Builder {
        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        protected AbstractAlertDialog newDialog(Context context) {
            return new EmotionalDialog2(context);
        }
    }
}

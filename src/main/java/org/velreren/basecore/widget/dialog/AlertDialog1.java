/*
 * Builder.newDialog returns this class; layout, buttons and their behaviour come from
 * AbstractAlertDialog, so the buttons shown depend only on the setters the caller used.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * An alert with one button.
 */
public class AlertDialog1 extends AbstractAlertDialog {
    AlertDialog1(Context context) {
        super(context);
    }

    public static class Builder extends AbstractAlertDialog.Builder {
        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        protected AbstractAlertDialog newDialog(Context context) {
            return new AlertDialog1(context);
        }
    }
}

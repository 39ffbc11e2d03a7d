/*
 * Outside its package it is made only through Builder, as the constructor is package-private;
 * nothing here adds an image or buttons, so both come from the setters of
 * AbstractAlertDialog.Builder.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * An alert with three buttons under an image.
 */
public class AlertDialog3 extends AbstractAlertDialog {
    AlertDialog3(Context context) {
        super(context);
    }

    public static class Builder extends AbstractAlertDialog.Builder {
        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        protected AbstractAlertDialog newDialog(Context context) {
            return new AlertDialog3(context);
        }
    }
}

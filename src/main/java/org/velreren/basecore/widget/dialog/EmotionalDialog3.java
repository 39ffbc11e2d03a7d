/*
 * A three-choice picture variant of AbstractAlertDialog whose Builder keeps all inherited setup
 * and only picks the class newDialog creates.
 */
package org.velreren.basecore.widget.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * An alert with three choices under a picture.
 */
public class EmotionalDialog3 extends AbstractAlertDialog {
    /**
     * Package-private, so code outside this package gets one through the Builder.
     */
    EmotionalDialog3(Context context) {
        super(context);
    }

    public static class Builder extends AbstractAlertDialog.Builder {
        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        protected AbstractAlertDialog newDialog(Context context) {
            return new EmotionalDialog3(context);
        }
    }
}

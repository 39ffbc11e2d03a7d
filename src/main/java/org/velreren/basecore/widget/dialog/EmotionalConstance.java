/*
 * Supplies the log-out alert's picture as one constant URL string, identical for every context
 * passed in.
 */
package org.velreren.basecore.widget.dialog;

import android.content.Context;

/**
 * The pictures of the emotional alerts.
 */
public class EmotionalConstance {
    private static final String LOGOUT_ICON = "https://static.example/emotion/logout.png";

    private EmotionalConstance() {
    }

    public static String getLogOutIcon(Context context) {
        return LOGOUT_ICON;
    }
}

/*
 * Shows the message handed to show in a plain text view. Callers start it with the server's
 * message and code as intent extras.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Tells the user that the session ended and why (the server's message and code), so that they log
 * in again.
 */
public class GuideReLoginActivity extends Activity {
    public static final String EXTRA_MSG = "msg";
    public static final String EXTRA_CODE = "code";

    public static void show(Context context, String msg, String code) {
        Intent intent = new Intent(context, GuideReLoginActivity.class);
        intent.putExtra(EXTRA_MSG, msg);
        intent.putExtra(EXTRA_CODE, code);
        // Starting an activity from a context that is not an activity requires a new task, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_MSG));
        setContentView(text);
    }
}

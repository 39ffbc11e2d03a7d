package org.velreren.android.video.ui.account.interflow;

import android.app.Activity;

import com.iqiyi.passportsdk.interflow.InterflowSdk;

/**
 * The page that asks the user to log in with the account of another installed app.
 */
public class InterflowActivity extends Activity {

    /** Logs in through another app's account, with this page shown when the user must agree. */
    public static void silentLogin(Activity activity) {
        InterflowSdk.silentLogin(activity, null);
    }
}

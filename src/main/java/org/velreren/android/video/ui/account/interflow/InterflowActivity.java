package org.velreren.android.video.ui.account.interflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.passportsdk.interflow.InterflowSdk;

/**
 * The page that asks the user to log in with the account of another installed app.
 */
public class InterflowActivity extends Activity {

    /** Opens the page with its arguments; with a request code for its result. */
    public static void start(Activity activity, Bundle args, Integer requestCode) {
        Intent intent = new Intent(activity, InterflowActivity.class).putExtras(args);
        if (requestCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** Logs in with the other app's account at once; the page closes when it is done. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            InterflowSdk.silentLogin(this, new com.iqiyi.passportsdk.external.http.ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(Object error) {
                    finish();
                }
            });
        }
    }

    /** Logs in through another app's account, with this page shown when the user must agree. */
    public static void silentLogin(Activity activity) {
        InterflowSdk.silentLogin(activity, null);
    }
}

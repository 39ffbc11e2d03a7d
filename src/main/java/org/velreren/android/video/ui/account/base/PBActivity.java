package org.velreren.android.video.ui.account.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * A passport screen: the loading bar of a login, what follows a successful login, and the jump
 * to a passport page by its id.
 */
public class PBActivity extends AccountBaseActivity {
    private ProgressDialog loadingBar;

    /** Starts the screen from any context (a new task when it is no activity). */
    public static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void showLoginLoadingBar(String text) {
        if (loadingBar == null) {
            loadingBar = new ProgressDialog(this);
            loadingBar.setCancelable(false);
        }
        loadingBar.setMessage(text);
        if (!isFinishing()) {
            loadingBar.show();
        }
    }

    public void dismissLoadingBar() {
        if (loadingBar != null && loadingBar.isShowing()) {
            loadingBar.dismiss();
        }
    }

    /** The login is done: the screen closes with RESULT_OK. */
    public void doLogicAfterLoginSuccess() {
        dismissLoadingBar();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Opens the passport page pageId (see PUIPageActivity) with its arguments, in the page screen;
     * finishSelf closes this screen.
     */
    public void jumpToPageId(int pageId, boolean finishSelf, boolean replace, Bundle bundle) {
        PhoneAccountActivity.openPage(this, pageId, bundle);
        if (finishSelf) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingBar();
        super.onDestroy();
    }
}

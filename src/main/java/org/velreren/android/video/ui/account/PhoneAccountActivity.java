/*
 * Routes the account screen by its intent extras. A page id opens that passport page; otherwise
 * action 15 opens the password change and any other action starts the lite login. In that last
 * case the lite login's result code becomes this screen's result before it closes.
 */
package org.velreren.android.video.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The account screen: by "actionid" the login (1, through the lite login, whose result it
 * passes on) or the password change (15); or the page given by openPage.
 */
public class PhoneAccountActivity extends PUIPageActivity {
    private static final String KEY_PAGE_ID = "psdk_page_id";
    private static final String KEY_PAGE_ARGS = "psdk_page_args";
    private static final int REQUEST_LOGIN = 1;

    public static void openPage(Context context, int pageId, Bundle args) {
        Intent intent = new Intent(context, PhoneAccountActivity.class);
        intent.putExtra(KEY_PAGE_ID, pageId);
        intent.putExtra(KEY_PAGE_ARGS, args);
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation nothing is opened again, so no page or lite login is started a second
        // time.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        int pageId = intent.getIntExtra(KEY_PAGE_ID, -1);
        // An intent without extras has page id -1 and action 1, so it goes to the lite login.
        int action = intent.getIntExtra("actionid", 1);
        if (pageId >= 0) {
            // Because replace is true, PUIPageActivity shows this first page without adding it to
            // the back stack.
            jumpToPageId(pageId, false, true, intent.getBundleExtra(KEY_PAGE_ARGS));
        } else if (action == 15) {
            replaceUIPage(UiId.MODIFY_PWD.ordinal(), false, null);
        } else {
            startActivityForResult(new Intent(this, LiteAccountActivity.class).putExtra("actionid", action), REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            // Only the result code is passed on; the lite login's data intent is not forwarded.
            setResult(resultCode);
            finish();
        }
    }
}

/*
 * Shows one passport web page in a WebView, taking the url and optional title from intent extras.
 * Intents are built by intent(), and start() launches them.
 */
package org.velreren.android.video.ui.account.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * A web page of the passport (online service, security pages) with its title.
 */
public class PWebViewActivity extends Activity {
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";

    /**
     * Returned without being started, so a caller can launch it in its own way, for example for a
     * result.
     */
    public static Intent intent(Context context, String url, String title) {
        return new Intent(context, PWebViewActivity.class).putExtra(KEY_URL, url).putExtra(KEY_TITLE, title);
    }

    public static void start(Context context, String url, String title) {
        // PBActivity.start adds a new-task flag when the context is not an activity.
        PBActivity.start(context, intent(context, url, title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        // With a WebViewClient set, links open inside this WebView instead of handing off to a
        // browser.
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        String title = getIntent().getStringExtra(KEY_TITLE);
        // Without a title extra the activity keeps its default label.
        if (title != null) {
            setTitle(title);
        }
        web.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}

package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.psdk.base.PB;

/**
 * Short messages of the passport pages: a toast, or a bubble under the view it is about.
 */
public class PToast {
    private PToast() {
    }

    public static void toast(Context context, int resId) {
        Context c = context != null ? context : PB.app();
        toast(c, c.getString(resId));
    }

    public static void toast(Context context, String msg) {
        Context c = context != null ? context : PB.app();
        if (c != null && !PsdkUtils.isEmpty(msg)) {
            Toast.makeText(c.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shown for two seconds under the anchor; a toast when there is no anchor. */
    public static void showBubble(Activity activity, View anchor, int resId) {
        if (anchor == null || anchor.getWindowToken() == null) {
            toast(activity, resId);
            return;
        }
        TextView text = new TextView(activity);
        text.setText(resId);
        final PopupWindow bubble = new PopupWindow(text, -2, -2);
        bubble.showAsDropDown(anchor);
        anchor.postDelayed(bubble::dismiss, 2000);
    }
}

/*
 * Shows a short or long toast on the second attached display and can cancel the last one shown.
 * show and showLong both go through the private show, which on the UI thread lists the displays,
 * returns early when there is no second display or it is narrower than 3:1, then inflates the
 * toast layout in that display's context. The toast is kept in the static externalToast, the field
 * hideToast reads to cancel and clear it.
 */
package com.qualerix.axr.phone.glassdevice.toast;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerix.axr.phone.glassdevice.R;
import com.qualerix.logger.RKLogger;
import com.qualerix.utils.ThreadPoolHelper;

public class ExternalToast {
    /**
     * Shared by show and hideToast; each show replaces it with the new toast, and hideToast sets
     * it back to null after cancelling.
     */
    public static Toast externalToast;

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * The null check runs on the caller's thread and again on the UI thread. Cancelling and clearing happen later on the UI
     * thread.
     */
    public static void hideToast() {
        if (externalToast == null) {
            return;
        }

        ThreadPoolHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (externalToast == null) {
                    return;
                }
                externalToast.cancel();
                externalToast = null;
            }
        });
    }

    /**
     * All view and Toast work is posted to the UI thread, so the captured context must stay usable
     * until the runnable runs.
     */
    private static void show(Context context, String message, int show_length) {
        ThreadPoolHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                Display[] displays = displayManager.getDisplays();
                if (displays.length < 2) {
                    //display num is 1 not show
                    return;
                }
                DisplayMetrics metrics = new DisplayMetrics();
                //get real screen size on secondary screen
                displays[1].getRealMetrics(metrics);
                RKLogger.d("metrics.widthPixels = " + metrics.widthPixels + "  metrics.heightPixels = " + metrics.heightPixels);
                // Worked example: 3840x1080 gives 3840 < 3240, which is false, so the toast is
                // shown; 1920x1080 gives 1920 < 3240, which is true, so nothing is shown.
                if (metrics.widthPixels < metrics.heightPixels * 3) {
                    //if secondary screen is narrower than 3:1, not show
                    return;
                }
                // Inflating and building the Toast with this context ties them to the secondary
                // display rather than the default one.
                Context displayContext = context.createDisplayContext(displays[1]);
                View toastView = LayoutInflater.from(displayContext).inflate(R.layout.layout_permissiontoast, null);
                TextView tvToastLeft = toastView.findViewById(R.id.tv_toast_left);
                TextView tvToastRight = toastView.findViewById(R.id.tv_toast_right);
                // Both text views of the layout carry the same message.
                tvToastLeft.setText(message);
                tvToastRight.setText(message);
                LinearLayout ll_parent = toastView.findViewById(R.id.ll_parent);
                // The cast requires ll_parent to sit directly inside a FrameLayout in
                // layout_permissiontoast; its width is then set to the full real width of the
                // secondary screen.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_parent.getLayoutParams();
                params.width = metrics.widthPixels;
                ll_parent.setLayoutParams(params);
                externalToast = new Toast(displayContext);
                // Centred horizontally, raised 300 pixels above the bottom edge.
                externalToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 300);
                externalToast.setDuration(show_length);
                externalToast.setView(toastView);

                externalToast.show();
            }
        });
    }
}

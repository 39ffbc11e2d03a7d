/*
 * Relays a tap on a Huawei push notification to HwPushReceiveService and then closes itself
 * without showing anything. Both onCreate and onNewIntent run the same two steps:
 * handleHuaweiPushJump reads the "PUSH_MSG_EXTRA" string from getIntent(), and finish() ends the
 * activity. The extra is treated as a JSON array, and only one "content" value taken from it is
 * forwarded. No state is kept between calls.
 */
package org.velreren.android.commonphonepad.pushmessage.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.hwpush.manager.HwPushReceiveService;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;

public class HWPushTransferActivity extends Activity {
    private static final String TAG = "HWPushTransferActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logd(TAG, "onCreate");
        handleHuaweiPushJump();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logd(TAG, "onNewIntent");
        handleHuaweiPushJump();
        finish();
    }

    @Override
    protected void onResume() {
        LogUtils.logd(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogUtils.logd(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logd(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * 触发华为推送跳转操作
     */
    private void handleHuaweiPushJump() {
        try {
            // The parsed intent is used only for the action in the next log line. If parsing
            // throws, control jumps to the catch below and the extra is never read, so no click is
            // dispatched.
            Intent intent = Intent.parseUri(getIntent().toString(), Intent.URI_INTENT_SCHEME);
            LogUtils.logd(TAG,"handleHuaweiPushJump intent = ",intent.getAction());
            String extra = getIntent().getStringExtra("PUSH_MSG_EXTRA");
            LogUtils.logd(TAG, "handleHuaweiPushJump extra = ", extra);
            // A missing extra dispatches nothing. An extra that is present but not a valid array
            // still dispatches, with an empty string as content.
            if (extra != null) {
                String msgContent = parseNotificationClickedMsgContent(extra);
                HwPushReceiveService.sendNotificationMsgClick(HWPushTransferActivity.this, msgContent);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns the "content" of the last element in the JSON array
    private static String parseNotificationClickedMsgContent(String pushMsg) {
        String contentMsg = "";
        try {
            JSONArray jSONArray = new JSONArray(pushMsg);
            for (int i = 0; i < jSONArray.length(); i++) {
                // Each pass overwrites contentMsg, so the last element wins. isNull is true both
                // for a JSON null and for a missing key. For example,
                // [{"content":"a"},{"content":"b"}] yields "b", but [{"content":"a"},{}] yields
                // "".
                if (jSONArray.getJSONObject(i).isNull("content")) {
                    contentMsg = "";
                } else {
                    contentMsg = jSONArray.getJSONObject(i).optString("content");
                }
            }
        } catch (JSONException e) {
            // A non-object element makes getJSONObject throw and stops the loop, keeping the value
            // found so far. For example, [{"content":"a"},5] yields "a". Malformed text yields "".
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentMsg;
    }
}

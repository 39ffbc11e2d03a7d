/*
 * Relays a tap on a vivo push notification and closes at once. On creation or on a new intent,
 * handleVivoPushJump first asks ViviJumpUtils.needJump() whether to act. It then takes the "data"
 * string extra and hands it, unparsed, to VivoPushMessageReceiver.sendNotificationMsgClick.
 * onNewIntent passes the newly delivered intent, while onCreate passes getIntent(). The activity
 * is finished right after either call.
 */
package org.velreren.android.commonphonepad.pushmessage.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.vivopush.ViviJumpUtils;
import com.iqiyi.vivopush.receiver.VivoPushMessageReceiver;

public class VivoPushTransferActivity extends Activity {
    private static final String TAG = "VivoPushTransferActivity";

    private static final String KEY_DATA = "data";
    private static final String KEY_PUSH_MSG_EXTRA = "PUSH_MSG_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logd(TAG, "onCreate");
        handleVivoPushJump(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logd(TAG, "onNewIntent");
        handleVivoPushJump(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logd(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logd(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logd(TAG, "onDestroy");
    }

    /**
     * 触发vivo推送跳转操作
     */
    private void handleVivoPushJump(Intent intent) {
        // The gate is checked before the intent is looked at, so when it returns false nothing is
        // dispatched even if data is present.
        if(!ViviJumpUtils.needJump()){
            LogUtils.logd(TAG,"need jump is false");
            return;
        }
        if (intent != null) {
            LogUtils.logd(TAG,"handleVivoPushJump, intent: " + intent.toString());
            String content = intent.getStringExtra(KEY_DATA);
            LogUtils.logd(TAG, "handleVivoPushJump, content: " + content);
            // A null or empty "data" value is dropped silently. Any non-empty text is forwarded as
            // is.
            if (!TextUtils.isEmpty(content)) {
                VivoPushMessageReceiver.sendNotificationMsgClick(VivoPushTransferActivity.this, content);
            }
        }
    }
}

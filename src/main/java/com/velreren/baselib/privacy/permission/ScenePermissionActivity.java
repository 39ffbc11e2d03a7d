package com.velreren.baselib.privacy.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velreren.baselib.privacy.PrivacyApi;
import com.velreren.baselib.privacy.R;
import com.velreren.baselib.privacy.util.Utils;


/**
 * The page of PrivacyPermission.requestScenePermission: shows the request's title and content;
 * "allow" turns the scene on for the permission's group and asks the system for the permission if
 * the app lacks it. Granted means the scene is on and the system permission held. The answer goes
 * by broadcast to ScenePermissionListenerManager; leaving the page answers "not granted".
 */
public class ScenePermissionActivity extends Activity {

    private static final int REQUEST_CODE = 1235;
    private String mPermission;
    private String mSceneType;
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_scene_permission);
        Intent intent = getIntent();
        mPermission = intent.getStringExtra("permission");
        mSceneType = intent.getStringExtra("scene_type");
        Helper.showDialog(this, intent.getStringExtra("title"), intent.getStringExtra("content"),
                R.string.permission_allow, v -> allow(), v -> answer(false, "scene rejected"));
    }

    private void allow() {
        PrivacyApi.setSceneState(this, Helper.getFormatPermission(mPermission), mSceneType, true);
        if (Utils.hasSelfPermission(this, mPermission)) {
            answer(true, "scene granted");
            return;
        }
        if (PrivacyPermission.requestPermissions(mSceneType, Helper.bizParams(getIntent()), this, new String[]{mPermission}, REQUEST_CODE)
                != PrivacyPermission.RequestState.REQUEST_PERMISSION_EXECUTE) {
            answer(false, "system permission not asked: time limit");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            answer(granted, granted ? "scene and system permission granted" : "system permission denied");
        }
    }

    private void answer(boolean granted, String message) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        sendBroadcast(new Intent(ScenePermissionListenerManager.ACTION_SCENE_PERMISSION_RESULT)
                .setPackage(getPackageName())
                .putExtra(ScenePermissionListenerManager.KEY_IS_GRANTED, granted)
                .putExtra(ScenePermissionListenerManager.KEY_MESSAGE, message));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            answer(false, "page left");
        }
    }
}

package com.velreren.baselib.privacy.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.baselib.privacy.PrivacyApi;
import com.velreren.baselib.privacy.R;
import com.velreren.baselib.privacy.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of PrivacyPermission.requestPrivacyPermission. In the new grant mode, while the scene is
 * off, it first shows the scene dialog, whose "allow" turns the scene on for each permission's
 * group. Then it shows the system dialog's explanation and asks the system for the permissions the
 * app lacks; under the time limit it shows the guide to the settings instead, if allowed. The
 * permissions granted and denied go by broadcast to PrivacyPermissionListenerManager; leaving the
 * page answers with what the app holds then.
 */
public class PrivacyPermissionActivity extends Activity {

    private static final int REQUEST_CODE = 1236;
    private String[] mPermissions;
    private String mSceneType;
    private boolean mSceneRejected;
    private boolean mAnswered;
    private boolean mAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_scene_permission);
        Intent intent = getIntent();
        mPermissions = intent.getStringArrayExtra("permissions");
        mSceneType = intent.getStringExtra("scene_type");
        // Recreated (after a rotation, say) while the system asks: its answer comes to this page.
        mAsked = savedInstanceState != null && savedInstanceState.getBoolean("asked");
        if (mAsked) {
            return;
        }
        if (PrivacyPermission.isSupportNewGrantMode(this) && !Helper.isSceneGrantInner(this, mPermissions[0], mSceneType)) {
            Helper.showDialog(this, intent.getStringExtra("scene_dialog_title"), intent.getStringExtra("scene_dialog_content"),
                    R.string.permission_allow, v -> {
                        for (String permission : mPermissions) {
                            PrivacyApi.setSceneState(this, Helper.getFormatPermission(permission), mSceneType, true);
                        }
                        requestSystemPermissions();
                    }, v -> {
                        mSceneRejected = true;
                        answer("scene rejected");
                    });
        } else {
            requestSystemPermissions();
        }
    }

    private void requestSystemPermissions() {
        List<String> lacking = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!Utils.hasSelfPermission(this, permission)) {
                lacking.add(permission);
            }
        }
        if (lacking.isEmpty()) {
            answer("permissions granted");
            return;
        }
        Intent intent = getIntent();
        Helper.showDialog(this, intent.getStringExtra("system_dialog_title"), intent.getStringExtra("system_dialog_content"),
                R.string.permission_allow, null, null);
        String[] asked = lacking.toArray(new String[0]);
        if (PrivacyPermission.requestPermissions(mSceneType, Helper.bizParams(getIntent()), this, asked, REQUEST_CODE)
                == PrivacyPermission.RequestState.REQUEST_PERMISSION_EXECUTE) {
            mAsked = true;
            return;
        }
        if (intent.getBooleanExtra("allow_time_limit_guide", false)) {
            Helper.showDialog(this, intent.getStringExtra("system_dialog_time_limit_title"),
                    intent.getStringExtra("system_dialog_time_limit_content"), R.string.permission_open_settings, v -> {
                        PrivacyPermission.openSettingPage(this, asked);
                        answer("time limit: settings opened");
                    }, v -> answer("time limit"));
        } else {
            answer("time limit");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            answer("system permission result");
        }
    }

    /** Answers with the permissions the app holds now and those it lacks; all lack the scene if it was turned down. */
    private void answer(String message) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            (!mSceneRejected && Utils.hasSelfPermission(this, permission) ? granted : denied).add(permission);
        }
        sendBroadcast(new Intent(PrivacyPermissionListenerManager.ACTION_PRIVACY_PERMISSION_RESULT)
                .setPackage(getPackageName())
                .putExtra(PrivacyPermissionListenerManager.KEY_GRANTED, granted.toArray(new String[0]))
                .putExtra(PrivacyPermissionListenerManager.KEY_DENIED, denied.toArray(new String[0]))
                .putExtra(PrivacyPermissionListenerManager.KEY_MESSAGE, message));
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("asked", mAsked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            answer("page left");
        }
    }
}

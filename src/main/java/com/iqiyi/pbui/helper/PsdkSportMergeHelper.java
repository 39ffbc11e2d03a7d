package com.iqiyi.pbui.helper;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.callback.JsonRequestCallback;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBUtils;
import com.iqiyi.pui.login.LoginResultCallback;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;

/**
 * A phone that also has an account of the sports app (P02040) merges the two on a web page; the
 * page answers (request 7000) with the token that logs in the merged account.
 */
public class PsdkSportMergeHelper {
    public static final int REQUEST_SPORT_MERGE = 7000;
    private static final String MERGE_URL = "https://m.example/m5/security/sports_merge.html";

    private PsdkSportMergeHelper() {
    }

    /** True when the code asks for the merge page, which it then opens. */
    public static boolean checkJumpToH5SportMergePage(Activity activity, Fragment fragment, String code, int bizType) {
        if (!"P02040".equals(code) || activity == null) {
            return false;
        }
        Intent intent = PWebViewActivity.intent(activity, MERGE_URL + "?biztype=" + bizType, null);
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_SPORT_MERGE);
        } else {
            activity.startActivityForResult(intent, REQUEST_SPORT_MERGE);
        }
        return true;
    }

    /** Logs in the merged account with the page's token ("token"; "serviceId" optional). */
    public static void parseTokenAndMergeLogin(final PBActivity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || PBUtils.isEmpty(data.getStringExtra("token"))) {
            return;
        }
        activity.showLoginLoadingBar(null);
        HttpRequest<JSONObject> request = PB.getBaseApi().sportMergeLogin(data.getStringExtra("token"), 0,
                data.getIntExtra("serviceId", 0), 1, "", "", "");
        request.callback(new JsonRequestCallback(new LoginResultCallback(activity), true));
        PB.getHttpProxy().request(request);
    }
}

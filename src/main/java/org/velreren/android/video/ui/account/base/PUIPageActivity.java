package org.velreren.android.video.ui.account.base;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.iqiyi.pui.login.LoginBySecondVerifyPage;
import com.iqiyi.pui.modifypwd.ModifyPwdPage;
import com.iqiyi.pui.sns.PhoneSNSLogin;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The screen of the full passport pages. A page is opened by its id: over the current one
 * (back returns to it) or in its place; what it needs travels as the transform data.
 */
public class PUIPageActivity extends PBActivity {
    private static final String TAG = "PUIPageActivity";
    /** The second verification of a login (one person, one device). */
    public static final int PAGE_SECOND_VERIFY = 6105;
    /** Another account: back to the lite login. */
    public static final int PAGE_CHANGE_ACCOUNT = 6104;
    private Object transformData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psdk_page_host);
    }

    public Object getTransformData() {
        return transformData;
    }

    public void setTransformData(Object data) {
        transformData = data;
    }

    public void openUIPage(int pageId) {
        openUIPage(pageId, null);
    }

    public void openUIPage(int pageId, Object data) {
        showPage(pageId, data, true);
    }

    public void replaceUIPage(int pageId, boolean addToBackStack, Object data) {
        showPage(pageId, data, addToBackStack);
    }

    public void sendBackKey() {
        onBackPressed();
    }

    @Override
    public void jumpToPageId(int pageId, boolean finishSelf, boolean replace, Bundle bundle) {
        showPage(pageId, bundle, !replace);
    }

    /** The page of the id, null for the pages this app does not have. */
    protected Fragment createPage(int pageId) {
        if (pageId == PAGE_SECOND_VERIFY) {
            return new LoginBySecondVerifyPage();
        } else if (pageId == UiId.SNS_LOGIN.ordinal()) {
            return new PhoneSNSLogin();
        } else if (pageId == UiId.MODIFY_PWD.ordinal()) {
            return new ModifyPwdPage();
        }
        return null;
    }

    private void showPage(int pageId, Object data, boolean addToBackStack) {
        if (pageId == PAGE_CHANGE_ACCOUNT) {
            LiteAccountActivity.show(this, 1);
            finish();
            return;
        }
        Fragment page = createPage(pageId);
        FragmentManager fm = getSupportFragmentManager();
        if (page == null) {
            Log.w(TAG, "no page " + pageId);
            if (fm.findFragmentById(R.id.psdk_page_container) == null) {
                finish();
            }
            return;
        }
        transformData = data;
        boolean first = fm.findFragmentById(R.id.psdk_page_container) == null;
        androidx.fragment.app.FragmentTransaction t = fm.beginTransaction().replace(R.id.psdk_page_container, page);
        if (addToBackStack && !first) {
            t.addToBackStack(null);
        }
        t.commitAllowingStateLoss();
    }
}

/*
 * Holds two observable settings for an account screen, the ad-info consent switch and the
 * linked-account summary, and refreshes them from the passport services. A screen subscribes with
 * its LifecycleOwner and then calls the intent methods; each server answer, success or failure,
 * ends in exactly one setValue, so observers always get a value after each request. The consent
 * value read by changeAdStatus is the one last published by checkUserAdInfoByIntent or by an
 * earlier toggle.
 */
package com.iqiyi.pexui.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkJsonUtils;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.login.PBLoginMgr;

import org.json.JSONObject;

public class SelectAdInfoViewModel extends ViewModel {

    private static final String TAG = "SelectAdInfoViewModel";

    private static final String KEY_IS_OPEN = "is_open";
    private static final String KEY_LINK_ACCOUNT_NUM = "link_acc_num";

    /**
     * Current ad-info consent; stays null until the first check or toggle answers.
     */
    private final MediatorLiveData<Boolean> selectAdInfo = new MediatorLiveData<>();

    /**
     * Latest linked-account summary; isOpen false always comes with an empty number.
     */
    private final MediatorLiveData<CombineAccount> combineAccount = new MediatorLiveData<>();

    /**
     * Success of the check means consent is on; any failure or network error is published as off.
     */
    public void checkUserAdInfoByIntent() {
        PBLoginMgr.getInstance().checkAdInfo(new RequestCallback() {
            @Override
            public void onSuccess() {
                selectAdInfo.setValue(true);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                selectAdInfo.setValue(false);
            }

            @Override
            public void onNetworkError() {
                selectAdInfo.setValue(false);
            }
        });
    }

    /**
     * Toggles consent on the server. A null current value counts as off, so the request sends 1
     * and a success publishes true; a current true sends 0 and a success publishes false.
     */
    public void changeAdStatus() {
        Boolean aBoolean = selectAdInfo.getValue();
        boolean currentStatus = aBoolean != null && aBoolean;
        PBLoginMgr.getInstance().updateUserTouch(currentStatus ? 0 : 1, new RequestCallback() {
            @Override
            public void onSuccess() {
                selectAdInfo.setValue(!currentStatus);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A failed toggle republishes the unchanged value so observers, such as a switch
                // the user already flipped, snap back to the real state.
                selectAdInfo.setValue(currentStatus);
            }

            @Override
            public void onNetworkError() {
                selectAdInfo.setValue(currentStatus);
            }
        });
    }

    public void subscribeAdDataChanged(LifecycleOwner lifecycleOwner, Observer<Boolean> selectAdInfoObserver) {
        selectAdInfo.observe(lifecycleOwner, selectAdInfoObserver);
    }

    public void subscribeCaDataChanger(LifecycleOwner lifecycleOwner, Observer<CombineAccount> combineAccountObserver) {
        combineAccount.observe(lifecycleOwner, combineAccountObserver);
    }

    /**
     * A logged-out user skips the request and gets the closed, empty summary at once.
     */
    public void getCombineAccountInfoByIntent() {
        if (!PB.isLogin()) {
            combineAccount.setValue(new CombineAccount(false, ""));
            return;
        }
        PassportApi.requestAccountNum(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                PassportLog.d(TAG, "handleAccountManage : " + data);
                // Only the code A00000 with is_open true yields an open summary carrying
                // link_acc_num; any other code, a closed flag or a missing field falls through to
                // the closed, empty result.
                if ("A00000".equals(PsdkJsonUtils.readString(data, "code"))) {
                    JSONObject obj = PsdkJsonUtils.readObj(data, "data");
                    boolean isOpen = PsdkJsonUtils.readBoolean(obj, KEY_IS_OPEN, false);
                    String accountNum = PsdkJsonUtils.readString(obj, KEY_LINK_ACCOUNT_NUM);
                    if (isOpen) {
                        combineAccount.setValue(new CombineAccount(true, accountNum));
                        return;
                    }
                }
                combineAccount.setValue(new CombineAccount(false, ""));
            }

            @Override
            public void onFailed(Object obj) {
                PassportLog.d(TAG, "handleAccountManage onFailed");
                combineAccount.setValue(new CombineAccount(false, ""));
            }
        });
    }

    /**
     * Plain value passed to observers: whether account linking is open and, if so, the number read
     * from the server.
     */
    public static class CombineAccount {

        public boolean isOpen;

        public String accountNum;

        public CombineAccount(boolean isOpen, String accountNum) {
            this.isOpen = isOpen;
            this.accountNum = accountNum;
        }
    }
}

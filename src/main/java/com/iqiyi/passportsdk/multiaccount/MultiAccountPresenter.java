package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.external.http.ICallback;

import org.json.JSONObject;

/**
 * Asks the server for the accounts linked to the logged-in one; switching is recommended when
 * there are any. The view always gets an answer (an empty one when there is none).
 */
public class MultiAccountPresenter implements IMultiAccountContract.IPresenter {
    private final IMultiAccountContract.IView view;

    public MultiAccountPresenter(IMultiAccountContract.IView view) {
        this.view = view;
    }

    @Override
    public void isMultiAccount() {
        PassportApi.requestAccountNum(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                MultiAccountResult result = new MultiAccountResult();
                JSONObject data = json.optJSONObject("data");
                result.isRecommend = "A00000".equals(json.optString("code")) && data != null
                        && data.optBoolean("is_open") && data.optInt("link_acc_num") > 0;
                view.popSelectBox(result);
            }

            @Override
            public void onFailed(Object error) {
                view.popSelectBox(new MultiAccountResult());
            }
        });
    }
}

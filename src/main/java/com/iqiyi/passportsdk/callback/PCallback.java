/*
 * Turns a JSON server response into a plain success or failure on a wrapped ICallback of Void.
 * "A00000" counts as success; "P00181" fails with the code and message joined by "#"; any other
 * code fails with the message alone. For "P00141", after the failure is reported, the restriction
 * end time in the response is stored for the icon, nickname or self-introduction field.
 */
package com.iqiyi.passportsdk.callback;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkJsonUtils;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.iqiyi.psdk.base.utils.PBSpUtil;

import org.json.JSONObject;

public class PCallback implements ICallback<JSONObject> {
    private ICallback<Void> iCallback;
    private String rPage;
    private String bType;
    private String reqUrl;

    public PCallback(ICallback<Void> iCallback) {
        this.iCallback = iCallback;
    }

    /**
     * rPage, bType and reqUrl are only stored here.
     */
    public PCallback(ICallback<Void> iCallback, String rPage, String bType, String reqUrl) {
        this.iCallback = iCallback;
        this.rPage = rPage;
        this.bType = bType;
        this.reqUrl = reqUrl;
    }

    @Override
    public void onSuccess(JSONObject data) {
        String code = data.optString("code");
        String msg = data.optString("msg");


        // A wrapped callback of null still lets the response be handled, so a "P00141" restriction
        // is saved even with no listener.
        if ("A00000".equals(code)) {
            //无异常信息
            if (iCallback != null) {
                iCallback.onSuccess(null);
            }
            return;
        }

        if ("P00181".equals(code)) {
            if (iCallback != null) {
                iCallback.onFailed("P00181" + "#" + msg);
            }
            return;
        }

        if (iCallback != null) {
            iCallback.onFailed(msg);
        }

        if ("P00141".equals(code)) {
            JSONObject jsonObject = PsdkJsonUtils.readObj(data, "data");
            Long nextTime = PsdkUtils.parseLong(PsdkJsonUtils.readString(jsonObject, "nextTime"));

            String restrictField = PsdkJsonUtils.readString(jsonObject, "restrictField");
            PassportLog.d("PCallback", "passport limit time : " + restrictField + " , " + nextTime);
            // ICON is saved under index 1, NICKNAME under 0 and SELF_INTRO under 2; a time of zero
            // or below is not saved.
            if ("ICON".equals(restrictField) && nextTime > 0) {
                PBSpUtil.saveIconNickNextTime(1, nextTime);
                return;
            }
            if ("NICKNAME".equals(restrictField) && nextTime > 0) {
                PBSpUtil.saveIconNickNextTime(0, nextTime);
                return;
            }
            if ("SELF_INTRO".equals(restrictField) && nextTime > 0) {
                PBSpUtil.saveIconNickNextTime(2, nextTime);
            }
        }
    }

    @Override
    public void onFailed(Object data) {
        if (iCallback != null) {
            iCallback.onFailed(data);
        }
    }
}

package com.iqiyi.psdk.base.verify;

import org.json.JSONObject;

/**
 * The second verification a login needs (P00950: verify this device, P00951: login refused), with
 * the data the server sent for it.
 */
public final class PsdkLoginSecVerifyManager {
    public static final PsdkLoginSecVerifyManager INSTANCE = new PsdkLoginSecVerifyManager();
    private VerifyBean verifyBean;

    private PsdkLoginSecVerifyManager() {
    }

    public boolean isLoginVerifyCode(String code) {
        return "P00950".equals(code) || "P00951".equals(code);
    }

    public void parseData(String code, JSONObject data) {
        if (!isLoginVerifyCode(code) || data == null) {
            verifyBean = null;
            return;
        }
        VerifyBean bean = new VerifyBean();
        bean.uidEnc = data.optString("uid_enc");
        bean.phone = data.optString("phone");
        bean.token = data.optString("token");
        verifyBean = bean;
    }

    public VerifyBean getVerifyBean() {
        return verifyBean;
    }

    public void initData(VerifyBean bean) {
        verifyBean = bean;
    }

    public static class VerifyBean {
        public String uidEnc;
        public String phone;
        public String token;
    }
}

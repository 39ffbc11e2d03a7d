package com.iqiyi.passportsdk.config;

import com.iqiyi.psdk.base.PB;

/**
 * Gives the passport views their colours: the host's bean, else the light default.
 */
public class PsdkUIController {
    private static final PsdkUIController INSTANCE = new PsdkUIController();
    private final PsdkUIBean defaultBean = new PsdkUIBean();

    public static PsdkUIController getInstance() {
        return INSTANCE;
    }

    public PsdkUIBean getUIBean() {
        PsdkUIBean bean = PB.client() == null || PB.client().sdkLogin() == null ? null : PB.client().sdkLogin().getPsdkUIBean();
        return bean != null ? bean : defaultBean;
    }
}

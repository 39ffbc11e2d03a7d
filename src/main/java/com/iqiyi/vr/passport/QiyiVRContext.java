/*
 * Supplies the passport SDK with a device fingerprint, language, region, network security
 * parameters and fixed client identifiers. Only getDfp, getLang, getApp_lm and
 * getNetworkSecurityParams consult other components; the remaining answers are constants or empty
 * values.
 */
package com.iqiyi.vr.passport;

import androidx.core.util.Pair;

import com.iqiyi.passportsdk.external.IContext;

import java.util.Map;

import org.velreren.context.QyContext;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.UrlAppendCommonParamTool;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleManager;

public class QiyiVRContext implements IContext {

    /**
     * Returned unchanged by getRSAModulus.
     */
    public static final String MODULUS_QIYIVR = "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";

    @Override
    public String getDfp() {
        // The request carries the app context; the module's reply is cast to String.
        FingerPrintExBean dfpEx = new FingerPrintExBean(101);
        dfpEx.context = QyContext.getAppContext();
        return (String) ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(dfpEx);
    }

    @Override
    public String getLang() {
        return ModeContext.getSysLangString();
    }

    @Override
    public String getApp_lm() {
        // "tw" in Taiwan mode, otherwise "cn".
        return ModeContext.isTaiwanMode() ? "tw" : "cn";
    }

    @Override
    public Map<String, String> getNetworkSecurityParams() {
        return UrlAppendCommonParamTool.getNetworkSecurityParams(QyContext.getAppContext());
    }

    @Override
    public Pair<String, String> getGPSInfo() {
        // No location is reported: both coordinates are empty strings.
        String lat = "";
        String lng = "";
        return Pair.create(lat, lng);
    }

    /**
     * The identifiers from here on are fixed strings returned as is.
     */
    @Override
    public String getAgentType() {
        return "649";
    }

    @Override
    public String getAgentTypeForH5() {
        return "264";
    }

    @Override
    public String getPingbackPlatform() {
        return "4_42_422";
    }

    @Override
    public String getPtid() {
        return "02023871010000000000";
    }

    @Override
    public String getRSAModulus() {
        return MODULUS_QIYIVR;
    }

    @Override
    public String getUnionApp() {
        return "007";
    }

}

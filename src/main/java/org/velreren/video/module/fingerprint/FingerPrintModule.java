/*
 * Serves the fingerprint module over ICommunication. A FingerPrintExBean with action 101 is
 * answered synchronously from FingerPrintManager's cache, any other bean yields null, and every
 * send fails at once.
 */
package org.velreren.video.module.fingerprint;

import com.velreren.security.fingerprint.FingerPrintManager;

import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * The fingerprint module: answers the device fingerprint (dfp) the fingerprint SDK holds, null
 * before it has one.
 */
public class FingerPrintModule implements ICommunication {
    public static final int ACTION_GET_DFP = 101;

    @SuppressWarnings("unchecked")
    @Override
    public <V> V getDataFromModule(ModuleBean bean) {
        // Both checks are needed: a plain ModuleBean with action 101 has no context field, so it
        // also gets null.
        if (bean instanceof FingerPrintExBean && bean.getAction() == ACTION_GET_DFP) {
            // The unchecked cast hands back whatever type the caller expects, so a mismatched V
            // fails only where the caller uses it.
            return (V) FingerPrintManager.getInstance().getCachedFingerPrint(((FingerPrintExBean) bean).context);
        }
        return null;
    }

    @Override
    public <V> void sendDataToModule(ModuleBean bean, Callback<V> callback) {
        if (callback != null) {
            // A null callback is skipped; otherwise onFail runs immediately with a null error.
            callback.onFail(null);
        }
    }

    @Override
    public String getModuleName() {
        return "fingerprint";
    }
}

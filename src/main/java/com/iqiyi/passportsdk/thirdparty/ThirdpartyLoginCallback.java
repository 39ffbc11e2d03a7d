package com.iqiyi.passportsdk.thirdparty;

/**
 * The outcome of a login through another account, by what the passport server answered.
 */
public interface ThirdpartyLoginCallback {
    void beforeLogin();

    void onSuccess();

    void onFailed(String code, String msg);

    void onNewDevice();

    void onNewDeviceH5();

    void onProtect(String wToken);

    void onMustVerifyPhone();

    void onRemoteSwitchOff(String code, String msg);

    void onShowRegisterDialog(String code, String msg);

    void onLoginSecondVerify(String code, String msg);
}

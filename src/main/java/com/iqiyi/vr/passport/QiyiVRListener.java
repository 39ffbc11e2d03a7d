package com.iqiyi.vr.passport;

import com.iqiyi.passportsdk.external.IClient;

/**
 * The app's listener hooks of the passport SDK (the SDK asks for none of them yet).
 */
public class QiyiVRListener implements IClient.IListener {
}

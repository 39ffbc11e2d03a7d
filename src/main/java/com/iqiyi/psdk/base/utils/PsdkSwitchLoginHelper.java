package com.iqiyi.psdk.base.utils;

/**
 * Whether the login under way switches from one saved account to another.
 */
public class PsdkSwitchLoginHelper {
    public static final Companion Companion = new Companion();
    private static volatile boolean sFromSwitchStuff;

    public static final class Companion {
        private Companion() {
        }

        public boolean isFromSwitchStuff() {
            return sFromSwitchStuff;
        }

        public void setFromSwitchStuff(boolean fromSwitch) {
            sFromSwitchStuff = fromSwitch;
        }
    }
}

/*
 * Has the same callbacks as RKKeyListener plus volume-up, volume-down and brightness keys; it does
 * not extend that interface, so implementers supply all eight methods.
 */
package com.qualerix.axr.phone.glassdevice.hw.listener;

public interface RKKeyListener2 {

    void onPowerKeyEvent(@KeyEventType int type);

    void onBackKeyEvent(@KeyEventType int type);

    void onTouchKeyEvent(@KeyEventType int type);

    void onVolumeUpKeyEvent(@KeyEventType int type);

    void onVolumeDownKeyEvent(@KeyEventType int type);

    void onBrightnessKeyEvent(@KeyEventType int type);

    void onTouchSlideForward();

    void onTouchSlideBack();
}

/*
 * Callbacks for power, back and touch-key clicks, each typed by KeyEventType, plus forward and
 * back touch slides.
 */
package com.qualerix.axr.phone.glassdevice.hw.listener;

public interface RKKeyListener {

    void onPowerKeyEvent(@KeyEventType int type);

    void onBackKeyEvent(@KeyEventType int type);

    void onTouchKeyEvent(@KeyEventType int type);

    void onTouchSlideForward();

    void onTouchSlideBack();
}

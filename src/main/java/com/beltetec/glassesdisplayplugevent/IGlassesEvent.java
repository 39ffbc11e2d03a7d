package com.beltetec.glassesdisplayplugevent;

/**
 * The events GlassesInitSetting hands on: glasses plugged in and out, displays (with the glasses
 * type, negative for other displays, and the size) and HDMI displays added and removed.
 */
public interface IGlassesEvent {

    interface IUsbPlugEvent {
        void onPlugIn(int glassesType);

        void onPlugOut();
    }

    interface IDisplayEvent {
        void onDisplayAdd(int glassesType, int width, int height);

        void onDisplayRemove(int glassesType, int width, int height);
    }

    interface IHdmiEvent {
        void onHdmiAdd();

        void onHdmiRemove();
    }
}

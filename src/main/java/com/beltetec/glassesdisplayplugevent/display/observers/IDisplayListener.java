/*
 * Raw display events reported by display id, passed from a platform watcher to its owner.
 */
package com.beltetec.glassesdisplayplugevent.display.observers;

public interface IDisplayListener {
    void onDisplayAdd(int displayId);
    void onDisplayRemove(int displayId);
    void onDisplayChanged(int displayId);
}

/*
 * Stand-in for the display listener that the "eva" product's vendor framework adds to
 * DisplayManager (DisplayManager.Display3566Listener), which android-all lacks: a display
 * listener with the vendor's two added callbacks. The standard framework calls only the standard
 * ones.
 */
package android.hardware.display;

public interface Display3566Listener extends DisplayManager.DisplayListener {

    void onDisplay3566Added(int displayId);

    void onDisplay3566Removed(int displayId);
}

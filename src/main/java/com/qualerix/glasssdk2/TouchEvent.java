package com.qualerix.glasssdk2;

/**
 * Turns the touch pad's reports (status non-zero while touched, slider position 0..255, time in
 * ms) into gestures, decided when the finger lifts: a slide when the position moved by at least
 * SLIDE_MIN, else a long press when held for LONG_PRESS_MS or more, else a short press. Codes as
 * RKGlassTouchEvent: 2 short press, 3 long press, 4 forward slide, 5 backward slide; 0 no gesture.
 */
public class TouchEvent {

    private static final int SHORT_PRESS = 2;
    private static final int LONG_PRESS = 3;
    private static final int FORWARD_SLIDE = 4;
    private static final int BACKWARD_SLIDE = 5;
    private static final long LONG_PRESS_MS = 500;
    private static final int SLIDE_MIN = 10;

    private boolean touching;
    private long downTime;
    private int downPosition;
    private int lastPosition;
    private int slideLen;

    public int UpdateStatus(long timestamp, byte status, byte slider) {
        int position = slider & 0xFF;
        if (status != 0) {
            if (!touching) {
                touching = true;
                downTime = timestamp;
                downPosition = position;
            }
            lastPosition = position;
            return 0;
        }
        if (!touching) {
            return 0;
        }
        touching = false;
        int moved = lastPosition - downPosition;
        slideLen = Math.abs(moved);
        if (slideLen >= SLIDE_MIN) {
            return moved > 0 ? FORWARD_SLIDE : BACKWARD_SLIDE;
        }
        slideLen = 0;
        return timestamp - downTime >= LONG_PRESS_MS ? LONG_PRESS : SHORT_PRESS;
    }

    /**
     * Length of the last slide in slider steps; 0 after a press.
     */
    public int GetSlideLen() {
        return slideLen;
    }
}

/*
 * The public makers pick the report id and where coordinates come from (the given view, or the raw
 * screen position). They pass fractions to pointer or key, which fill fixed 6- or 4-byte arrays.
 */
package com.qualerix.glasssdk2;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Input reports for the glass (GlassControl.SetTouchReport), little-endian: report id (1 touch,
 * 2 key, 3 joystick, 4 mouse), then for touch and mouse the pressed state or buttons and x, y
 * scaled to 0..0x7FFF of the view or screen, for keys the down state and key code.
 */
public class ReportMaker {

    private static final int TOUCH = 1;
    private static final int KEY = 2;
    private static final int JOYSTICK = 3;
    private static final int MOUSE = 4;
    private static final int MAX = 0x7FFF;

    public byte[] makeTouchEvent(View view, MotionEvent event) {
        // A view of width 0 gives x/0: a positive x becomes Infinity and clamps to MAX, while 0/0
        // is NaN, which Math.round turns into 0.
        return pointer(TOUCH, pressed(event), event.getX() / view.getWidth(), event.getY() / view.getHeight());
    }

    public byte[] makeTouchEvent(MotionEvent event) {
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        return pointer(TOUCH, pressed(event), event.getRawX() / screen.widthPixels, event.getRawY() / screen.heightPixels);
    }

    public byte[] makeKeyEvent(KeyEvent event) {
        return key(KEY, event);
    }

    public byte[] makeJoyStickEvent(KeyEvent event) {
        return key(JOYSTICK, event);
    }

    public byte[] makeMouseEvent(MotionEvent event) {
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        return pointer(MOUSE, event.getButtonState(), event.getRawX() / screen.widthPixels, event.getRawY() / screen.heightPixels);
    }

    private static int pressed(MotionEvent event) {
        int action = event.getActionMasked();
        // Every other action, including a second finger lifting (ACTION_POINTER_UP), counts as
        // still pressed.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : 1;
    }

    private static byte[] pointer(int id, int buttons, float x, float y) {
        // The byte cast keeps only the low 8 bits of buttons; primary and secondary held together
        // give 3.
        return ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) id).put((byte) buttons)
                .putShort(scale(x)).putShort(scale(y)).array();
    }

    private static short scale(float fraction) {
        // The fraction is clamped to 0..1 and then rounded, so the result always fits a short. For
        // example, 0.5 gives round(16383.5) = 16384, 1.3 gives 32767, and below 0 gives 0.
        return (short) Math.round(Math.max(0f, Math.min(1f, fraction)) * MAX);
    }

    private static byte[] key(int id, KeyEvent event) {
        // Enter (key code 66) going down gives {2, 1, 0x42, 0x00}; any action other than down,
        // such as up, sends 0.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put((byte) id)
                .put((byte) (event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0)).putShort((short) event.getKeyCode()).array();
    }
}

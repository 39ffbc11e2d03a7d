package com.velreren.qyui.style.unit;

import java.io.Serializable;

/**
 * The four sides of a margin or padding. Written in Java because callers use both
 * {@code setSizeRight(s)} and {@code sizeRight}. A side not given, or not a size, is 0 pixels.
 */
public class Spacing implements Serializable {

    private static final long serialVersionUID = 1L;

    private Sizing sizeTop;
    private Sizing sizeRight;
    private Sizing sizeBottom;
    private Sizing sizeLeft;

    public Sizing getSizeTop() {
        return sizeTop;
    }

    public void setSizeTop(Sizing sizeTop) {
        this.sizeTop = sizeTop;
    }

    public Sizing getSizeRight() {
        return sizeRight;
    }

    public void setSizeRight(Sizing sizeRight) {
        this.sizeRight = sizeRight;
    }

    public Sizing getSizeBottom() {
        return sizeBottom;
    }

    public void setSizeBottom(Sizing sizeBottom) {
        this.sizeBottom = sizeBottom;
    }

    public Sizing getSizeLeft() {
        return sizeLeft;
    }

    public void setSizeLeft(Sizing sizeLeft) {
        this.sizeLeft = sizeLeft;
    }

    public int getTop() {
        return px(sizeTop);
    }

    public int getRight() {
        return px(sizeRight);
    }

    public int getBottom() {
        return px(sizeBottom);
    }

    public int getLeft() {
        return px(sizeLeft);
    }

    private static int px(Sizing sizing) {
        return sizing == null || sizing == Sizing.UNSUPPORT ? 0 : (int) sizing.getSize();
    }

    @Override
    public String toString() {
        return "Spacing{" + getTop() + ", " + getRight() + ", " + getBottom() + ", " + getLeft() + '}';
    }
}

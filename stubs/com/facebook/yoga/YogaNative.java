// Stand-in for the native part of yoga (com.facebook.yoga:yoga): its libyoga.so can't load on the
// JVM. It keeps the style values that a node is given, for the calls the flex box render makes;
// it computes no layout. It takes the place of the library's YogaNative class.
package com.facebook.yoga;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class YogaNative {

    private static final int FLEX_DIRECTION = 0, JUSTIFY = 1, ALIGN_ITEMS = 2, ALIGN_CONTENT = 3, WRAP = 4, OVERFLOW = 5, DISPLAY = 6;
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, int[]> NODES = new ConcurrentHashMap<>();

    static long jni_YGNodeNewJNI() {
        long pointer = NEXT.getAndIncrement();
        // yoga's defaults: column, flex-start, stretch, flex-start, no wrap, visible, flex
        NODES.put(pointer, new int[] {0, 0, 4, 1, 0, 0, 0});
        return pointer;
    }

    static void jni_YGNodeFreeJNI(long pointer) {
        NODES.remove(pointer);
    }

    private static int get(long pointer, int which) {
        return NODES.get(pointer)[which];
    }

    private static void set(long pointer, int which, int value) {
        NODES.get(pointer)[which] = value;
    }

    static int jni_YGNodeStyleGetFlexDirectionJNI(long p) { return get(p, FLEX_DIRECTION); }
    static void jni_YGNodeStyleSetFlexDirectionJNI(long p, int v) { set(p, FLEX_DIRECTION, v); }
    static int jni_YGNodeStyleGetJustifyContentJNI(long p) { return get(p, JUSTIFY); }
    static void jni_YGNodeStyleSetJustifyContentJNI(long p, int v) { set(p, JUSTIFY, v); }
    static int jni_YGNodeStyleGetAlignItemsJNI(long p) { return get(p, ALIGN_ITEMS); }
    static void jni_YGNodeStyleSetAlignItemsJNI(long p, int v) { set(p, ALIGN_ITEMS, v); }
    static int jni_YGNodeStyleGetAlignContentJNI(long p) { return get(p, ALIGN_CONTENT); }
    static void jni_YGNodeStyleSetAlignContentJNI(long p, int v) { set(p, ALIGN_CONTENT, v); }
    static int jni_YGNodeStyleGetFlexWrapJNI(long p) { return get(p, WRAP); }
    static void jni_YGNodeStyleSetFlexWrapJNI(long p, int v) { set(p, WRAP, v); }
    static int jni_YGNodeStyleGetOverflowJNI(long p) { return get(p, OVERFLOW); }
    static void jni_YGNodeStyleSetOverflowJNI(long p, int v) { set(p, OVERFLOW, v); }
    static int jni_YGNodeStyleGetDisplayJNI(long p) { return get(p, DISPLAY); }
    static void jni_YGNodeStyleSetDisplayJNI(long p, int v) { set(p, DISPLAY, v); }
}

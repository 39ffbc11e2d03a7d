/*
 * A null check that throws a message-less NullPointerException and otherwise returns its argument,
 * so it can sit inside an expression.
 */
package com.iqiyi.hcim.utils;

public final class CodeUtils {

    private CodeUtils() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}

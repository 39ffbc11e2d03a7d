/*
 * Null-safe emptiness check that RSAUtil uses to tell whether its optional keysize argument was
 * given.
 */
package com.velreren.vr.whitebox.utils;

public class ArrayUtils
{
    private ArrayUtils(){

    }

    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static boolean isNotEmpty(final int[] array)
    {
        return array != null && array.length != 0;
    }
}

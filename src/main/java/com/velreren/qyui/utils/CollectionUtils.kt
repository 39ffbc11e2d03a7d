/*
 * Collection helpers; isNullOrEmpty counts a null array as empty.
 */
package com.velreren.qyui.utils

object CollectionUtils {
    fun isNullOrEmpty(array: Array<String>?): Boolean = array == null || array.isEmpty()
}

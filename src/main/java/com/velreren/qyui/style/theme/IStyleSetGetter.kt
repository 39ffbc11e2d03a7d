/*
 * Looks up a style set by css class name, optionally with inline styles.
 */
package com.velreren.qyui.style.theme

import com.velreren.qyui.style.StyleSet

interface IStyleSetGetter {
    fun getStyleSet(name: String?): StyleSet?
    fun getStyleSet(name: String?, innerStyle: Map<String, String>?): StyleSet?
}

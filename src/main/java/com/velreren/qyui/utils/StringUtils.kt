package com.velreren.qyui.utils

object StringUtils {

    fun isEmpty(text: String?): Boolean = text == null || text.isEmpty()

    /** -1 when the text is no integer, which the styles that read it treat as invalid. */
    fun parseInt(text: String): Int = text.trim().toIntOrNull() ?: -1

    /** null when the text is no number. */
    fun parseFloat(text: String): Float? = text.trim().toFloatOrNull()

    fun parseFloat(text: String, defaultValue: Float): Float = parseFloat(text) ?: defaultValue
}

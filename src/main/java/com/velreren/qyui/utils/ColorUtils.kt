package com.velreren.qyui.utils

/** Color text ("#RGB" forms and names that android.graphics.Color knows) to a color int. */
object ColorUtils {

    /** null when the text is no color. */
    fun parseColor(color: String): Int? = try {
        android.graphics.Color.parseColor(color.trim())
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: IndexOutOfBoundsException) {
        null
    }

    fun parseColor(color: String, defaultColor: Int): Int = parseColor(color) ?: defaultColor
}

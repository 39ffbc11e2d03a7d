/*
 * A shadow's radius, x and y offsets, and color int.
 */
package com.velreren.qyui.style.unit

import java.io.Serializable

data class Shadow(val radius: Float, val dx: Float, val dy: Float, val color: Int) : Serializable

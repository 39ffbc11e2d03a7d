package com.velreren.qyui.style.unit

import java.io.Serializable

/** A linear gradient: angle in degrees, start, optional center and end color. */
data class Gradient(val angle: Int, val startColor: Int, val centerColor: Int? = null, val endColor: Int) : Serializable

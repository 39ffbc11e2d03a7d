/*
 * Holds the style set, render policy and parent size passed along the render calls.
 */
package com.velreren.qyui.style.render

import android.view.ViewGroup

import com.velreren.qyui.style.StyleSet

/**
 * Parent width and height default to WRAP_CONTENT when no parent size is given; all four fields
 * are var, so they can be changed after construction.
 */
class RenderParams(var styleSet: StyleSet, var policy: RenderPolicy = RenderPolicy.DEFAULT,
                   var parentWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                   var parentHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT)

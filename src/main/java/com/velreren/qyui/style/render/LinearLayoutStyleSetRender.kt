/*
 * Maps a CSS inner alignment onto the LinearLayout's gravity after the ViewGroup-level handling.
 */
package com.velreren.qyui.style.render

import android.view.Gravity
import android.widget.LinearLayout

import com.velreren.qyui.style.css.Align
import com.velreren.qyui.style.unit.Aligning

open class LinearLayoutStyleSetRender<V : LinearLayout> : ViewGroupStyleSetRender<V>() {

    override fun onRenderViewInnerAlign(view: V, cssInnerAlign: Align?) {
        super.onRenderViewInnerAlign(view, cssInnerAlign)

        cssInnerAlign?.let {
            // Other Aligning values, and a null alignment, leave the current gravity unchanged.
            when (it.attribute) {
                Aligning.CENTER -> view.gravity = Gravity.CENTER
                // LEFT and RIGHT add vertical centering, while TOP and BOTTOM set only the
                // vertical edge and leave horizontal placement to the gravity default.
                Aligning.LEFT -> view.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                Aligning.RIGHT -> view.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                Aligning.TOP -> view.gravity = Gravity.TOP

                Aligning.BOTTOM -> view.gravity = Gravity.BOTTOM
                else -> {
                }
            }
        }
    }

}

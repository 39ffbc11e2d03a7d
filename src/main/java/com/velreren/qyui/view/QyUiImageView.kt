package com.velreren.qyui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** An image view that fades to pressAlpha while pressed. */
open class QyUiImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    var pressAlpha: Float = 1f

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        alpha = if (isPressed) pressAlpha else 1f
    }
}

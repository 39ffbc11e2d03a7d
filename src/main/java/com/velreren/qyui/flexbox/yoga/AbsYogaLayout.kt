package com.velreren.qyui.flexbox.yoga

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.facebook.yoga.YogaNode
import com.facebook.yoga.YogaNodeFactory

/** A flex box layout: its flex styles are set on its yoga node, and subclasses lay out from it. */
abstract class AbsYogaLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    open val yogaNode: YogaNode? = YogaNodeFactory.create()
}

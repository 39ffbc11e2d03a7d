package com.velreren.qyui.style.render

import android.view.ViewGroup

/** The render of view groups; layouts with their own steps extend it. */
open class ViewGroupStyleSetRender<V : ViewGroup> : ViewStyleSetRender<V>()

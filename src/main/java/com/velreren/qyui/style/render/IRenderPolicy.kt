/*
 * Lets an implementation decide, step by step, how each part of a view's style is applied. Every
 * step receives the same four arguments: the render doing the work, the view, the layout params
 * being built, and the RenderParams holding the style set and parent size. Only the margin step
 * and the view-align step return a Boolean; the others return nothing.
 */
package com.velreren.qyui.style.render

import android.view.View
import android.view.ViewGroup

/**
 * Renders the individual style steps of a view
 */
interface IRenderPolicy {
   /**
    * The bound ViewStyleSetRender<in V> accepts a render declared for V or for any supertype of V,
    * so for example a render typed for View can be passed along with an ImageView.
    */
   fun <VR : ViewStyleSetRender<in V>, V : View> renderBackground(viewStyleSetRender: VR,
                                                                   view: V,
                                                                   layoutParams: ViewGroup.LayoutParams,
                                                                   params: RenderParams)

   fun <VR : ViewStyleSetRender<in V>, V : View> renderMinWidth(viewStyleSetRender: VR,
                                                                 view: V,
                                                                 layoutParams: ViewGroup.LayoutParams,
                                                                 params: RenderParams)

   /**
    * Width and height form a step separate from minimum width, so a policy can apply one without
    * the other.
    */
   fun <VR : ViewStyleSetRender<in V>, V : View> renderWidthAndHeight(viewStyleSetRender: VR,
                                                                       view: V,
                                                                       layoutParams: ViewGroup.LayoutParams,
                                                                       params: RenderParams)

   fun <VR : ViewStyleSetRender<in V>, V : View> renderMargins(viewStyleSetRender: VR,
                                                                view: V,
                                                                layoutParams: ViewGroup.LayoutParams,
                                                                params: RenderParams): Boolean

   fun <VR : ViewStyleSetRender<in V>, V : View> renderPadding(viewStyleSetRender: VR,
                                                                view: V,
                                                                layoutParams: ViewGroup.LayoutParams,
                                                                params: RenderParams)

   fun <VR : ViewStyleSetRender<in V>, V : View> renderFlexBox(viewStyleSetRender: VR,
                                                                view: V,
                                                                layoutParams: ViewGroup.LayoutParams,
                                                                params: RenderParams)

   /**
    * Inner alignment places the view's content; LinearLayoutStyleSetRender, for one, maps it to
    * the view's gravity, while renderViewAlign below handles the view's own alignment instead.
    */
   fun <VR : ViewStyleSetRender<in V>, V : View> renderViewInnerAlign(viewStyleSetRender: VR,
                                                                       view: V,
                                                                       layoutParams: ViewGroup.LayoutParams,
                                                                       params: RenderParams)

   fun <VR : ViewStyleSetRender<in V>, V : View> renderViewAlign(viewStyleSetRender: VR,
                                                                  view: V,
                                                                  layoutParams: ViewGroup.LayoutParams,
                                                                  params: RenderParams): Boolean

}

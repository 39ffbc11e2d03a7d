/*
 * Resolves a css property name to the parser of its style class and runs that parser on the value
 * text. Both parseAttribute overloads look the name up in the PARSERS table, call the stored
 * factory to get the parser, and then call its parse. One passes the style set and the theme's
 * style provider manager, for a view's own styles. The other passes no style set, for the skins
 * that StyleProviderContext builds. On an unknown name the first returns null, while the second
 * throws CssParserException, which StyleProviderContext catches and logs.
 */
package com.velreren.qyui.style.parser

import com.velreren.qyui.style.AbsStyle
import com.velreren.qyui.style.StyleSet
import com.velreren.qyui.style.css.*
import com.velreren.qyui.style.theme.Theme

/**
 * Parses one css property ("font-size", "color", ...) with the parser of its style class. The
 * property names are the class names in lower case, words joined by "-"; the flex styles drop the
 * "Style" of their class names ("flex-direction").
 */
class CssStyleParser {

    /**
     * Carries the unknown property name in its message, e.g. "unknown css property: colour".
     */
    class CssParserException(message: String) : Exception(message)

    /** Parses name:value into the style set with the theme's skins; an unknown name is skipped. */
    fun parseAttribute(theme: Theme, styleSet: StyleSet, name: String, value: String, styleSetJMap: MutableMap<String, *>): AbsStyle<*>? {
        /**
         * The two safe calls give null for a name missing from PARSERS, so a misspelled property
         * in a css class is dropped without error; otherwise the result is whatever the parser's
         * parse returns.
         */
        return PARSERS[name]?.invoke()?.parse(styleSet, theme.styleProviderManager, name, value)
    }

    /** Parses name:value on its own, as a skin's style; an unknown name throws CssParserException. */
    fun parseAttribute(name: String, value: String): AbsStyle<*>? {
        // Failing here, rather than returning null, lets StyleProviderContext log each bad
        // property of a skin; the lookup is exact and case-sensitive, so "Font-Size" is unknown
        // too.
        val parser = PARSERS[name] ?: throw CssParserException("unknown css property: $name")
        // parser() runs the stored lambda, which calls the style class's obtainParser for its
        // shared parser instance.
        return parser().parse(null, name, value)
    }

    companion object {
        /**
         * Values are lambdas, so building this map calls no obtainParser; each one runs, and its
         * style class is loaded, only when its property is first looked up. Keys must be unique,
         * since mapOf keeps only the last pair for a repeated key, and a new style class can be
         * reached only once it has an entry here.
         */
        private val PARSERS: Map<String, () -> AbsAttributeParser<*>> = mapOf(
            "align" to { Align.obtainParser() },
            "background-color" to { BackgroundColor.obtainParser() },
            "background-gradient-color" to { BackgroundGradientColor.obtainParser() },
            "background-pressed-color" to { BackgroundPressedColor.obtainParser() },
            "background-pressed-ripple-color" to { BackgroundPressedRippleColor.obtainParser() },
            "background-selected-color" to { BackgroundSelectedColor.obtainParser() },
            "background-shadow" to { BackgroundShadow.obtainParser() },
            "border-color" to { BorderColor.obtainParser() },
            "border-end-color" to { BorderEndColor.obtainParser() },
            "border-gradient-angle" to { BorderGradientAngle.obtainParser() },
            "border-line" to { BorderLine.obtainParser() },
            "border-radius" to { BorderRadius.obtainParser() },
            "border-start-color" to { BorderStartColor.obtainParser() },
            "border-width" to { BorderWidth.obtainParser() },
            "color" to { Color.obtainParser() },
            "end-color" to { EndColor.obtainParser() },
            "flex-align-content" to { FlexAlignContentStyle.obtainParser() },
            "flex-align-item" to { FlexAlignItemStyle.obtainParser() },
            "flex-align-self" to { FlexAlignSelfStyle.obtainParser() },
            "flex-aspect-ratio" to { FlexAspectRatioStyle.obtainParser() },
            "flex-basis" to { FlexBasisStyle.obtainParser() },
            "flex-direction" to { FlexDirectionStyle.obtainParser() },
            "flex-display" to { FlexDisplayStyle.obtainParser() },
            "flex-grow" to { FlexGrowStyle.obtainParser() },
            "flex-justify-content" to { FlexJustifyContentStyle.obtainParser() },
            "flex-wrap" to { FlexWrapStyle.obtainParser() },
            "flex-over-flow" to { FlexOverFlowStyle.obtainParser() },
            "font-size" to { FontSize.obtainParser() },
            "font-style" to { FontStyle.obtainParser() },
            "font-weight" to { FontWeight.obtainParser() },
            "gradient-angle" to { GradientAngle.obtainParser() },
            "gradient-center-x" to { GradientCenterX.obtainParser() },
            "gradient-center-y" to { GradientCenterY.obtainParser() },
            "height" to { Height.obtainParser() },
            "image-scale-type" to { ImageScaleType.obtainParser() },
            "include-font-padding" to { IncludeFontPadding.obtainParser() },
            "inner-align" to { InnerAlign.obtainParser() },
            "line-break" to { LineBreak.obtainParser() },
            "line-style" to { LineStyle.obtainParser() },
            "margin" to { Margin.obtainParser() },
            "max-width" to { MaxWidth.obtainParser() },
            "min-width" to { MinWidth.obtainParser() },
            "padding" to { Padding.obtainParser() },
            "press-alpha" to { PressAlpha.obtainParser() },
            "press-border-color" to { PressBorderColor.obtainParser() },
            "press-border-radius" to { PressBorderRadius.obtainParser() },
            "press-border-width" to { PressBorderWidth.obtainParser() },
            "pressed-color" to { PressedColor.obtainParser() },
            "selected-color" to { SelectedColor.obtainParser()!! },
            "shadow-padding" to { ShadowPadding.obtainParser() },
            "start-color" to { StartColor.obtainParser() },
            "text-align" to { TextAlign.obtainParser() },
            "text-decoration" to { TextDecoration.obtainParser() },
            "text-gradient" to { TextGradient.obtainParser() },
            "text-line-space" to { TextLineSpace.obtainParser() },
            "text-lines" to { TextLines.obtainParser() },
            "text-max-lines" to { TextMaxLines.obtainParser() },
            "text-shadow" to { TextShadow.obtainParser() },
            "touch-padding" to { TouchPadding.obtainParser() },
            "video-scale-type" to { VideoScaleType.obtainParser() },
            "width" to { Width.obtainParser() }
        )
    }
}

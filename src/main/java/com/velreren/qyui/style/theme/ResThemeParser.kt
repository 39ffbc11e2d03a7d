/*
 * Turns a JSON string into a Theme in two stages. First, parse deserializes the string with Gson
 * into a CssModel and logs how long that took. Then onParse creates a Theme through themeFactory
 * and fills it from the model with a ThemeParser. Each stage is an open method, so a subclass can
 * replace the model parsing, the theme parser or, through the settable factory, the Theme
 * creation. A null model or a failed parseTheme yields null instead of a Theme.
 */
package com.velreren.qyui.style.theme

import com.google.gson.Gson
import com.velreren.qyui.context.UIContext
import com.velreren.qyui.res.IResParser
import com.velreren.qyui.style.parser.ThemeParser
import com.velreren.qyui.style.render.qyui.QyUi
import com.velreren.qyui.utils.UILog

/**
@description: css解析
 */
open class ResThemeParser : IResParser<Theme> {

    companion object {
        private const val CARD_FRAMEWORK_TAG = "CARD_FRAMEWORK"
        private const val TAG = " ResThemeParser "
    }

    /**
     * Created on the first onParserCssModel call and reused for later parses.
     */
    private var gson: Gson? = null

    /**
     * 可自行设置ThemeFactory实现，比如创建自己的Theme
     */
    var themeFactory: ThemeFactory = ThemeFactory()

    /**
     * 解析为CssModel
     */
    open fun onParserCssModel(id: String, result: String): CssModel? {
        if (gson == null) {
            gson = Gson()
        }
        return gson!!.fromJson(result, CssModel::class.java)
    }

    override fun parse(id: String, result: String): Theme? {
        val start = System.currentTimeMillis()
        val cssModel = onParserCssModel(id, result)
        UILog.d(
            CARD_FRAMEWORK_TAG,
            TAG,
            " onParserCssModel cast : ",
            System.currentTimeMillis() - start
        )
        // Only a non-null model reaches onParse; the inner return exits with onParse's result
        // directly.
        return if (cssModel != null) {
            return onParse(id, result, cssModel)
        } else null
    }

    open fun onParse(id: String, result: String, cssModel: CssModel): Theme? {
        val context = UIContext.getContext()
        val theme = themeFactory.createTheme(context, id)
        val themeParser = onCreateThemeParser()
        val parseResult = themeParser.parseTheme(theme, cssModel)
        // The current style is applied only after a successful parse, and only when QyUi reports
        // one; otherwise the theme keeps whatever provider the factory or parser set.
        if (parseResult) {
            val themeCurrentStyle: String? = QyUi.getThemeCurrentStyle(UIContext.getContext())
            if (themeCurrentStyle != null) {
                theme.styleProviderManager?.setCurrentStyleProvider(themeCurrentStyle)
            }
            return theme
        }
        return null
    }

    open fun onCreateThemeParser(): ThemeParser {
        return ThemeParser()
    }
}

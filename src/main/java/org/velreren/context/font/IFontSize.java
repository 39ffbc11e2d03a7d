/*
 * The contract FontUtils forwards to: it takes an IFontContext, reports the current font type, and
 * gives px or dp sizes by key, optionally for a given type.
 */
package org.velreren.context.font;

public interface IFontSize {
    void initFontContext(IFontContext iFontContext);

    float getPxFontSizeByKey(String str);

    float getDpFontSizeByKey(String str);

    FontUtils.FontSizeType getFontType();

    float getPxFontSizeByKeyType(String str, FontUtils.FontSizeType fontSizeType);

    float getDpFontSizeByKeyType(String str, FontUtils.FontSizeType fontSizeType);
}

/*
 * Supplies a font size per key and font level, plus a four-level flag.
 */
package org.velreren.context.font;

public interface IFontContext {
    float getUIFontSize(String str, FontUtils.FontSizeType fontSizeType);

    boolean isFourFontLevel();
}

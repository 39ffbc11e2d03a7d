package org.velreren.context.font;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Makes each line exactly as high as the text size, dropping the font's extra space above and
 * below the glyphs.
 */
public class ExcludeInnerLineSpaceSpan implements LineHeightSpan {
    private final int mHeight;

    public ExcludeInnerLineSpaceSpan(int textSizePx) {
        mHeight = textSizePx;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                             Paint.FontMetricsInt fm) {
        int originHeight = fm.descent - fm.ascent;
        if (originHeight <= 0) {
            return;
        }
        fm.descent = Math.round(fm.descent * (mHeight * 1.0f / originHeight));
        fm.ascent = fm.descent - mHeight;
    }
}

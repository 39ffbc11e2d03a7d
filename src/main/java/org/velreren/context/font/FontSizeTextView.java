/*
 * A TextView whose text size comes from the shared font-size tables for the current font level.
 * When inflated from XML, init reads a size token or a numeric size key plus optional per-level
 * fixed heights, then sets the size once. onMeasure then replaces the measured height with the
 * pixel height configured for the active level, if there is one. The one-argument constructor
 * skips init, so such views keep the default text size until setFontSizeByKey is called.
 */
package org.velreren.context.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import org.velreren.context.R;

public class FontSizeTextView extends AppCompatTextView {
    /**
     * Defaults to 4, which getKeyString maps through its default branch to base_font_size_2-2.
     */
    private int fontSizeKey = 4;
    private String fontUIToken;
    /**
     * Pixel heights for each level, from XML or the setters. A value of 0 means the measured
     * height is kept.
     */
    private int heightL = 0;
    private int heightXL = 0;
    private int heightXXL = 0;
    private int heightElder = 0;
    private int onlineSize = 0;
    
    public FontSizeTextView(Context context) {
        super(context);
    }

    public FontSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The attribute array is recycled in finally, so it is released even if a read throws. The
     * size is applied only after all attributes are read, because setFontSize depends on the token
     * and the key.
     */
    private void init(Context context,AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.FontSizeTextView);
        try {
            fontSizeKey = typedArray.getInt(R.styleable.FontSizeTextView_sizeKey,4);
            fontUIToken = typedArray.getString(R.styleable.FontSizeTextView_sizeToken);
            heightL = typedArray.getDimensionPixelSize(R.styleable.FontSizeTextView_heightL,0);
            heightXL = typedArray.getDimensionPixelSize(R.styleable.FontSizeTextView_heightXL,0);
            heightXXL = typedArray.getDimensionPixelSize(R.styleable.FontSizeTextView_heightXXL,0);
            heightElder = typedArray.getDimensionPixelSize(R.styleable.FontSizeTextView_heightElder,0);
            onlineSize = typedArray.getDimensionPixelSize(R.styleable.FontSizeTextView_onlineSize, 0);
        } finally {
            typedArray.recycle();
        }
        setFontSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // At most one height can apply, since each branch tests a different level. STANDARD always
        // keeps the measured height.
        if(FontUtils.getFontType()!= FontUtils.FontSizeType.STANDARD&&(heightL!=0||heightXL!=0||heightXXL!=0 || heightElder!=0)){ //存在特大字号值
            if(FontUtils.getFontType()== FontUtils.FontSizeType.LARGE&&heightL!=0){
                setMeasuredDimension(getMeasuredWidth(), heightL);
            }
            if(FontUtils.getFontType()== FontUtils.FontSizeType.EXTRALARGE&&heightXL!=0){
                setMeasuredDimension(getMeasuredWidth(), heightXL);
            }
            if(FontUtils.getFontType() ==FontUtils.FontSizeType.SUPERLARGE&&heightXXL!=0){
                setMeasuredDimension(getMeasuredWidth(), heightXXL);
            }
            if(FontUtils.getFontType() ==FontUtils.FontSizeType.ELDER&&heightElder!=0){
                setMeasuredDimension(getMeasuredWidth(), heightElder);
            }
        }
    }

    private void setFontSize() {
        float size = 0f;
        // The token is tried first. An empty token, or one that resolves to 0, falls back to the
        // numeric key, and a 0 from that as well gives 13dp.
        if (!TextUtils.isEmpty(fontUIToken)) {
            size = FontUtils.getDpFontSizeByKey(fontUIToken);
        }
        if (size <= 0) {
            // token 未取到字号时按 sizeKey 取
            size = FontUtils.getDpFontSizeByKey(getKeyString());
        }
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size<= 0 ? 13f:size);
    }

    /**
     * Values 0 to 22, except 4, select specific keys. 4 and any value outside that range select
     * base_font_size_2-2. Value 18 returns the upper-case key, which matches the table entry.
     */
    private String getKeyString() {
        switch (fontSizeKey) {
            case 0:
                return "base_font_size_8";
            case 1:
                return "base_font_size_4-2";
            case 2:
                return "base_font_size_3-2";
            case 3:
                return "base_font_size_3";
            case 5:
                return "base_font_size_2";
            case 6:
                return "base_font_size_1-1";
            case 7:
                return "base_font_size_5";
            case 8:
                return "base_font_size_1";
            case 9:
                return "base_font_size_2-1";
            case 10:
                return "base_font_size_3-1";
            case 11:
                return "base_font_size_4";
            case 12:
                return "base_font_size_6";
            case 13:
                return "base_font_size_6-1";
            case 14:
                return "base_font_size_6-2";
            case 15:
                return "base_font_size_7-2";
            case 16:
                return "base_font_size_4-1";
            case 17:
                return "base_font_size_4-3";
            case 18:
                return "BASE_FONT_SIZE_1-2";
            case 19:
                return "qy_custom_font_size_h2_scale02";
            case 20:
                return "qy_custom_font_size_body1_scale02";
            case 21:
                return "qy_custom_font_size_body2_scale02";
            case 22:
                return "qy_custom_font_size_h1_scale02";
            default:
                return "base_font_size_2-2";
        }
    }

    /**
     * An incoming SpannableStringBuilder is modified in place rather than copied, so the caller's
     * object gains the span.
     */
    private void setCustomText(CharSequence text) {
        if (text == null) {
            return;
        }
        // The current size in pixels, truncated to an int, is used by the span that covers the
        // whole text.
        int textSize = (int) getTextSize();
        SpannableStringBuilder builder;
        if (text instanceof SpannableStringBuilder) {
            builder = (SpannableStringBuilder) text;
        } else {
            builder = new SpannableStringBuilder(text);
        }
        builder.setSpan(new ExcludeInnerLineSpaceSpan(textSize), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
    }

    /**
     * 按 key 设置字号（dp），取不到时使用 13dp
     * @param fontSizeString key
     */
    public void setFontSizeByKey(String fontSizeString) {
        // Unlike setFontSize, this ignores the XML token and key and does not update fontSizeKey.
        float size = FontUtils.getDpFontSizeByKey(fontSizeString);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size<= 0 ? 13f:size);
    }


    /**
     * onMeasure treats these heights as pixels, and a new value only takes effect on a later
     * measure pass.
     */
    public void setHeightL(int heightL) {
        this.heightL = heightL;
    }

    public void setHeightXL(int heightXL) {
        this.heightXL = heightXL;
    }

    public void setHeightXXL(int heightXXL) {
        this.heightXXL = heightXXL;
    }

    public void setHeightElder(int heightElder) {
        this.heightElder = heightElder;
    }

}

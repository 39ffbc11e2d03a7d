/*
 * Turns integer size levels into font-size key strings and resolves them to dp values through the
 * context-level FontUtils. It applies those sizes to text fields only when the login SDK reports
 * big-size mode. getKeyString is the single table from level to key, so setBigSizeByLevel and
 * getDPFontSizeByKeyValue both depend on it. isElderModel is a separate switch that debug builds
 * can force on.
 */
package com.iqiyi.psdk.base.font;

import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.login.PBLoginFlow;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * 底层无障碍大字体替换组件
 */

public class FontUtils {
    public static boolean isNeedBigSize() {
        return PB.client().sdkLogin().matchBigSize();
    }

    public static float getDpFontSizeByKey(String key) {
        return org.velreren.context.font.FontUtils.getDpFontSizeByKey(key);
    }

    public static float getDPFontSizeByKeyValue(int value) {
        return getDpFontSizeByKey(getKeyString(value));
    }

    /**
     * Does nothing for a null view or when big-size mode is off; otherwise level 3, for example,
     * becomes key base_font_size_3, and that key's dp size is set in dip units.
     */
    public static void setBigSizeByLevel(TextView textView, int level) {
        if (textView == null) {
            return;
        }
        if(!isNeedBigSize()) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDPFontSizeByKeyValue(level));
    }

    public static void setBigSizeByLevel(EditText editText, int level) {
        if (editText == null) {
            return;
        }
        if(!isNeedBigSize()) {
            return;
        }
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDPFontSizeByKeyValue(level));

    }

    /**
     * When big-size mode is off, the caller's defaultSize is returned untouched and the key is not
     * looked up at all.
     */
    public static float getDpFontSizeByKey(float defaultSize, String key) {
        return isNeedBigSize() ? getDpFontSizeByKey(key) : defaultSize;
    }

    /**
     * The argument order differs: this method takes maxSize before minSize, while the delegate
     * receives minSize before maxSize.
     */
    public static float getDpFontSizeByValue(float defaultSize, float maxSize, float minSize) {
        // the context's sizes go standard, large, extra large: the larger level gets the larger size
        return org.velreren.context.font.FontUtils.getDpFontSizeByValue(defaultSize, minSize, maxSize);
    }

    public static boolean isElderModel() {
        // In a debug build, the PBLoginFlow test flag turns elder mode on regardless of the SDK's
        // answer.
        if (DebugLog.isDebug() && PBLoginFlow.get().isTestElderModel()) {
            return true;
        }
        return PB.client().sdkLogin().isElderModel();
    }

    // 由于 FontUtils.java 提供的 key 为 String 类型，为了更好的调用
    // 传入 int 数字，给与对应的 key 值，传入 -1，key = base_font_size_2-2
    public static String getKeyString(int value) {
        // Level 4 has no case, so it shares the default key with -1 and with any value below -1 or
        // above 15.
        switch (value) {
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
            // 默认值
            case -1:
            default:
                return "base_font_size_2-2";
        }
    }

}

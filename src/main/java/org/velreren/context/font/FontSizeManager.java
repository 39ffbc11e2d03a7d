/*
 * Resolves a named text-size key to dp or px for the current font level. Known keys are looked up
 * in a fixed table of FontSizeInfo rows. Other keys are delegated to the IFontContext given
 * through initFontContext, so that context should be set before sizes are requested. The current
 * level is resolved lazily on first use from elder mode, a user setting in the font preferences,
 * or the system font scale compared with vendor thresholds, and is then cached for the life of the
 * manager.
 */
package org.velreren.context.font;

import com.velreren.baselib.utils.NumConvertUtils;
import com.velreren.baselib.utils.StringUtils;
import com.velreren.baselib.utils.device.OSUtils;
import com.velreren.baselib.utils.ui.UIUtils;

import java.util.HashMap;

import org.velreren.android.corejar.bizlog.BLog;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;
import org.velreren.context.elder.ElderUtils;
import org.velreren.context.font.FontUtils.FontSizeType;

public class FontSizeManager implements IFontSize{
    private static final String TAG = "FontSizeManager";
    /**
     * Built once in the constructor and only read afterwards. Keys are case-sensitive, so
     * BASE_FONT_SIZE_1-2 must be requested in upper case.
     */
    private HashMap<String,FontSizeInfo> sizeMap = new HashMap<>();

    /**
     * Null until the first lookup that needs a level. Nothing in this class clears it afterwards,
     * so later preference or font-scale changes are not picked up by this instance.
     */
    private FontSizeType currentFontType = null;
    private IFontContext fontContext;

    FontSizeManager(){
        sizeMap.put("base_font_size_1",new FontSizeInfo(12f,12f,12f,12f,12f));
        sizeMap.put("base_font_size_1-1",new FontSizeInfo(12f,12f,14f,14f,18f,14f));
        sizeMap.put("BASE_FONT_SIZE_1-2",new FontSizeInfo(12f,12f,14f,16f,18f,18f));
        sizeMap.put("base_font_size_2",new FontSizeInfo(12f,13f, 13f, 13f, 19f,13f));
        sizeMap.put("base_font_size_2-1",new FontSizeInfo(13f,13f,15f,15f,17f));
        sizeMap.put("base_font_size_2-2",new FontSizeInfo(12f,13f,15f,17f,19f,19f));
        sizeMap.put("base_font_size_3", new FontSizeInfo(14f,15f, 15f, 15f, 21f,15f));
        sizeMap.put("base_font_size_3-1",new FontSizeInfo(15f,15f,17f,17f,21f,17f));
        sizeMap.put("base_font_size_3-2",new FontSizeInfo(14f,15f,17f,19f,21f,21f));
        sizeMap.put("base_font_size_4",new FontSizeInfo(17f,17f,17f,17f,25f,17f));
        sizeMap.put("base_font_size_4-1",new FontSizeInfo(17f,17f,19f,19f,19f));
        sizeMap.put("base_font_size_4-2",new FontSizeInfo(16f,17f,19f,21f,30f,23f));
        sizeMap.put("base_font_size_4-3",new FontSizeInfo(17f,17f,17f,17f,25f,17f));
        sizeMap.put("base_font_size_5",new FontSizeInfo(11f,11f,11f,11f,15f,11f));
        sizeMap.put("base_font_size_6",new FontSizeInfo(19f,19f,19f,19f,19f));
        sizeMap.put("base_font_size_6-1",new FontSizeInfo(19f,19f, 21f, 21f, 21f));
        sizeMap.put("base_font_size_6-2",new FontSizeInfo(19f,19f,21f,23f,27f,25f));
        sizeMap.put("base_font_size_7-2",new FontSizeInfo(21f,21f,23f,25f,31f,27f));
        sizeMap.put("base_font_size_8",new FontSizeInfo(22f,22f,22f,22f,22f));
        sizeMap.put("qy_custom_font_size_h2_scale02",new FontSizeInfo(17f,17f,19f,21f,30f,23f));
        sizeMap.put("qy_custom_font_size_body1_scale02",new FontSizeInfo(13f,13f, 15f,17f,19f,19f));
        sizeMap.put("qy_custom_font_size_body2_scale02",new FontSizeInfo(15f,15f,17f,19f,21f,21f));
        sizeMap.put("qy_custom_font_size_h1_scale02",new FontSizeInfo(15f,15f,17f,19f,21f,21f));
    }

    /**
     * Read by getDpByKey for unknown keys and by initFontType for the four-level check. If it is
     * null during level resolution, an error is logged and no downgrade from SUPERLARGE happens.
     */
    @Override
    public void initFontContext(IFontContext context){
        this.fontContext = context;
    }


    @Override
    public FontUtils.FontSizeType getFontType() {
        return getFontSizeType();
    }

    /**
     * Converts the dp value with the application context's density, so an unknown key with no font
     * context yields 0 px.
     */
    @Override
    public float getPxFontSizeByKey(String key) {
        return UIUtils.dip2px(QyContext.getAppContext(), getDpFontSizeByKey(key));
    }

    @Override
    public float getDpFontSizeByKey(String key) {
        return getDpByKey(key, null);
    }

    @Override
    public float getPxFontSizeByKeyType(String key, FontUtils.FontSizeType sizeType) {
        return UIUtils.dip2px(QyContext.getAppContext(), getDpFontSizeByKeyType(key, sizeType));
    }

    @Override
    public float getDpFontSizeByKeyType(String key, FontUtils.FontSizeType sizeType) {
        return getDpByKey(key, sizeType);
    }

    /**
     * Triggers level resolution on the first call and returns STANDARD if the field is still null
     * afterwards.
     */
    private FontSizeType getFontSizeType() {
        if (currentFontType != null) {
            return currentFontType;
        }
        initFontType();
        if (currentFontType == null) {
            return FontSizeType.STANDARD;
        }
        return currentFontType;
    }

    /**
     * Maps the stored or derived integer level: 1 is LARGE, 2 is EXTRALARGE, 3 is ELDER and 4 is
     * SUPERLARGE. 0, -1 and any other value give STANDARD.
     */
    private FontUtils.FontSizeType changeFontSizeType(int type) {
        switch (type) {
            case 1:
                return FontSizeType.LARGE;
            case 2:
                return FontSizeType.EXTRALARGE;
            case 3:
                return FontSizeType.ELDER;
            case 4:
                return FontSizeType.SUPERLARGE;
            default:
                return FontSizeType.STANDARD;
        }
    }

    /**
     * Table keys take precedence over the font context. A key missing from both returns 0, which
     * FontSizeTextView treats as not found.
     */
    private float getDpByKey(String key, FontSizeType sizeType) {
        float size = 0f;
        FontSizeInfo info = sizeMap.get(key);
        if (info != null) {
            size = getDpFromInfo(info, sizeType);
        } else {
            if (fontContext != null) {
                size = fontContext.getUIFontSize(key,sizeType);
            }
        }
        return size;
    }

    /**
     * For base_font_size_3 this returns 15 at LARGE and 21 at ELDER. Any level not listed,
     * including STANDARD, returns the standard size; this method never returns the online size.
     */
    private float getDpFromInfo(FontSizeInfo info, FontSizeType sizeType) {
        if (info == null) {
            return 0f;
        }
        if (sizeType == null) {
            sizeType = getFontSizeType();
        }
        switch (sizeType) {
            case LARGE:
                return info.getLarger();
            case ELDER:
                return info.getElder();
            case EXTRALARGE:
                return info.getExtraLarger();
            case SUPERLARGE:
                return info.getSuperLarger();
            default:
                return info.getStandard();
        }
    }

    private void initFontType() {
        // Elder mode overrides any user or system setting.
        if (ElderUtils.isElderMode()) {
            currentFontType = FontSizeType.ELDER;
        } else {
            // -1 means the user never picked a level, so the level is derived from the system font
            // scale instead. That fallback also needs a non-null application context.
            int fontType = SharedPreferencesFactory.get(QyContext.getAppContext(), "PHONE_SETTING_TYPE_BY_USER", -1, "font");
            if (fontType == -1 && QyContext.getAppContext() != null) {
                fontType = getBrandFontType();
            }
            currentFontType = changeFontSizeType(fontType);
            if (fontContext == null) {
                BLog.e("MYMAIN", TAG, new Exception("fontContext null"));
            } else if (currentFontType == FontSizeType.SUPERLARGE && !fontContext.isFourFontLevel()) {
                currentFontType = FontSizeType.EXTRALARGE;
                SharedPreferencesFactory.set(QyContext.getAppContext(), "PHONE_SETTING_TYPE_BY_USER",
                        FontSizeType.EXTRALARGE.ordinal(), "font", true);
                BLog.e("MYMAIN", TAG,"force auto change font from SUPERLARGE to EXTRALARGE");
            }
        }
    }

    /**
     * The default thresholds can be overridden through font_scale_l, font_scale_m and
     * font_scale_h. A vendor-specific string of the form low,middle,high then overrides those
     * values; for example, 1.1,1.3,1.6 sets the three thresholds in that order.
     */
    private int getBrandFontType() {
        float fontScale = QyContext.getAppContext().getResources().getConfiguration().fontScale;
        float highData = SharedPreferencesFactory.get(QyContext.getAppContext(), "font_scale_h", 1.7f);
        float middleData = SharedPreferencesFactory.get(QyContext.getAppContext(), "font_scale_m", 1.5f);
        float lowData = SharedPreferencesFactory.get(QyContext.getAppContext(), "font_scale_l", 1.25f);

        // 按手机厂商读取字体缩放阈值配置
        String defCfg = "";
        if (OSUtils.isMIUI()) {
            defCfg = SharedPreferencesFactory.get(QyContext.getAppContext(), "xiaomi_font_scale", "");
        } else if (OSUtils.isOppo()) {
            defCfg = SharedPreferencesFactory.get(QyContext.getAppContext(), "oppo_font_scale", "");
        } else if (OSUtils.isVivo()) {
            defCfg = SharedPreferencesFactory.get(QyContext.getAppContext(), "vivo_font_scale", "");
        } else if (OSUtils.isEMUIByBran()) {
            defCfg = SharedPreferencesFactory.get(QyContext.getAppContext(), "huawei_font_scale", "");
        } else if (OSUtils.isHonorByBran()) {
            defCfg = SharedPreferencesFactory.get(QyContext.getAppContext(), "honor_font_scale", "");
        }
        if (!StringUtils.isEmpty(defCfg)) {
            String[] res = defCfg.split(",");
            // A string with fewer than three parts is ignored entirely. An unparsable part keeps
            // that threshold's previous value.
            if (res != null && res.length >= 3) {
                lowData = NumConvertUtils.parseFloat(res[0], lowData);
                middleData = NumConvertUtils.parseFloat(res[1], middleData);
                highData = NumConvertUtils.parseFloat(res[2], highData);
            }
        }
        //容错，强制保证典型值的顺序
        if (lowData <= 0) {
            lowData = 1.25f;
        }
        // If the thresholds are not strictly increasing, all three revert together to 1.25, 1.5
        // and 1.7, so a config such as 1.5,1.5,1.7 is discarded as a whole.
        if (!(highData > middleData && middleData > lowData)) {
            lowData = 1.25f;
            middleData = 1.5f;
            highData = 1.7f;
        }
        int result = getBrandFontScale(fontScale, lowData, middleData, highData);
        DebugLog.i(TAG,"highData:",highData," middleData:",middleData," lowData:",lowData," getBrandFontScale:",result);
        return result;
    }

    /**
     * With the default thresholds, a scale of 1.6 is above 1.25 and not below 1.5 but below 1.7,
     * so it returns 2 (EXTRALARGE). A scale of 1.8 returns 4 (SUPERLARGE) on a four-level context
     * but 2 otherwise, and exactly 1.25 returns 0.
     */
    private int getBrandFontScale(float fontScale, float lowData, float middleData, float highData) {
        if (fontContext!=null && fontContext.isFourFontLevel()) {
            if (fontScale <= lowData) {
                return 0;
            } else if (fontScale < middleData) {
                return 1;
            } else if (fontScale < highData) {
                return 2;
            } else {
                return 4;
            }
        } else {
            if (fontScale <= lowData) {
                return 0;
            } else if (fontScale < middleData) {
                return 1;
            } else {
                return 2;
            }
        }
    }


}

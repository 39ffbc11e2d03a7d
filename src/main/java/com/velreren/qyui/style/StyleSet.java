/*
 * Keeps every style property in one concurrent map keyed by a fixed slot string. Each typed getter
 * and setter pair goes through the private get and put, so a setter given null clears the slot,
 * and a getter returns null for any slot that was never set. The name, font level, skin, cache
 * flag and timestamp are fixed in the constructor, while changeId and the parse info can change
 * later. Only onChange moves changeId, and isEmpty and toString read the same map that the
 * accessors fill.
 */
package com.velreren.qyui.style;

import com.velreren.qyui.style.css.*;
import com.velreren.qyui.style.font.CssFontSizeLevelManager.FontSizeLevel;
import com.velreren.qyui.style.provider.IStyleProvider;
import com.velreren.qyui.style.theme.StyleParseInfo;
import com.velreren.qyui.util.Observer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The styles of one css class (or inline style map) at one font level, one slot per css property.
 * Written in Java because callers use both {@code setWidth(w)} and {@code width = w} forms. It
 * observes its theme's style provider: a change of skin bumps changeId, so views render again.
 */
public class StyleSet implements Observer<IStyleProvider> {

    private final String name;
    private final FontSizeLevel fontLevel;
    /**
     * Null means the set follows the current skin; isFixedTheme reports exactly this null check.
     */
    private final String themeName;
    /**
     * Only stored and read back through isOpenAttributeCache; nothing in this class acts on it.
     */
    private final boolean openAttributeCache;
    /**
     * Never updated after construction, unlike changeId, so it tells when the set was built, not
     * when it last changed.
     */
    private final long timeStamp;
    /**
     * Volatile so that readers on other threads see each bump; it starts at 0 and grows only
     * through onChange.
     */
    private volatile long changeId;
    /**
     * Neither final nor volatile: it is set after construction through setStyleParseInfo and stays
     * null until then.
     */
    private StyleParseInfo styleParseInfo;
    /**
     * ConcurrentHashMap rejects null values, which is why put removes a slot instead of storing
     * null; the keys are the literal slot strings used by the accessors below.
     */
    private final Map<String, AbsStyle<?>> styles = new ConcurrentHashMap<>();

    /**
     * @param themeName the skin this set is fixed to, or null to follow the theme's current skin
     * @param timeStamp the timestamp of the theme context that built it
     */
    public StyleSet(String name, FontSizeLevel fontLevel, String themeName, boolean openAttributeCache, long timeStamp) {
        // The styles map starts empty, so isEmpty stays true until a setter receives a non-null
        // style.
        this.name = name;
        this.fontLevel = fontLevel;
        this.themeName = themeName;
        this.openAttributeCache = openAttributeCache;
        this.timeStamp = timeStamp;
    }

    public String getName() { return name; }
    public FontSizeLevel getFontLevel() { return fontLevel; }
    public String getThemeName() { return themeName; }
    /**
     * onChange does not look at themeName, so a set fixed to one skin still bumps changeId
     * whenever it is notified.
     */
    public boolean isFixedTheme() { return themeName != null; }
    public boolean isOpenAttributeCache() { return openAttributeCache; }
    public long getTimeStamp() { return timeStamp; }
    /**
     * A value that differs from one read earlier means at least one onChange came in between.
     */
    public long getChangeId() { return changeId; }
    public StyleParseInfo getStyleParseInfo() { return styleParseInfo; }
    public void setStyleParseInfo(StyleParseInfo styleParseInfo) { this.styleParseInfo = styleParseInfo; }

    /** True while no property is set. */
    public boolean isEmpty() { return styles.isEmpty(); }

    /**
     * The provider argument is ignored; any notification counts as exactly one change.
     */
    @Override
    public void onChange(IStyleProvider provider) {
        // Example: a set at changeId 4 that is notified twice reads 6 afterwards, so a holder of 4
        // sees a difference.
        changeId++;
    }

    /**
     * The cast is unchecked: the slot string decides the stored type, so a getter paired with the
     * wrong slot would raise a ClassCastException at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    private <T extends AbsStyle<?>> T get(String slot) {
        return (T) styles.get(slot);
    }

    /**
     * Null clears the slot rather than being stored, since ConcurrentHashMap would throw a
     * NullPointerException on a null value.
     */
    private void put(String slot, AbsStyle<?> style) {
        if (style == null) {
            // Removing a slot that is already absent does nothing, so clearing twice is harmless.
            styles.remove(slot);
        } else {
            // Replaces any earlier style in the slot; the map keeps one style per slot.
            styles.put(slot, style);
        }
    }

    /**
     * Each pair below shares one slot string between its getter and setter; changing the string in
     * only one of them leaves that getter returning null.
     */
    public Align getAlign() { return get("align"); }
    public void setAlign(Align v) { put("align", v); }
    public InnerAlign getInnerAlign() { return get("innerAlign"); }
    public void setInnerAlign(InnerAlign v) { put("innerAlign", v); }
    public TextAlign getTextAlign() { return get("textAlign"); }
    public void setTextAlign(TextAlign v) { put("textAlign", v); }
    public BackgroundColor getBackgroundColor() { return get("backgroundColor"); }
    public void setBackgroundColor(BackgroundColor v) { put("backgroundColor", v); }
    /**
     * The slot backgroundGradient differs from the type name BackgroundGradientColor; only the
     * string matters for storage.
     */
    public BackgroundGradientColor getBackgroundGradient() { return get("backgroundGradient"); }
    public void setBackgroundGradient(BackgroundGradientColor v) { put("backgroundGradient", v); }
    public BackgroundPressedColor getBackgroundPressedColor() { return get("backgroundPressedColor"); }
    public void setBackgroundPressedColor(BackgroundPressedColor v) { put("backgroundPressedColor", v); }
    public BackgroundPressedRippleColor getBackgroundPressedRippleColor() { return get("backgroundPressedRippleColor"); }
    public void setBackgroundPressedRippleColor(BackgroundPressedRippleColor v) { put("backgroundPressedRippleColor", v); }
    public BackgroundSelectedColor getBackgroundSelectedColor() { return get("backgroundSelectedColor"); }
    public void setBackgroundSelectedColor(BackgroundSelectedColor v) { put("backgroundSelectedColor", v); }
    public BackgroundShadow getBackgroundShadow() { return get("backgroundShadow"); }
    public void setBackgroundShadow(BackgroundShadow v) { put("backgroundShadow", v); }
    public BorderColor getBorderColor() { return get("borderColor"); }
    public void setBorderColor(BorderColor v) { put("borderColor", v); }
    /**
     * BorderEndColor, BorderStartColor and BorderColor are separate slots; setting one leaves the
     * others as they were.
     */
    public BorderEndColor getBorderEndColor() { return get("borderEndColor"); }
    public void setBorderEndColor(BorderEndColor v) { put("borderEndColor", v); }
    public BorderStartColor getBorderStartColor() { return get("borderStartColor"); }
    public void setBorderStartColor(BorderStartColor v) { put("borderStartColor", v); }
    public BorderGradientAngle getBorderGradientAngle() { return get("borderGradientAngle"); }
    public void setBorderGradientAngle(BorderGradientAngle v) { put("borderGradientAngle", v); }
    public BorderRadius getBorderRadius() { return get("borderRadius"); }
    public void setBorderRadius(BorderRadius v) { put("borderRadius", v); }
    public BorderWidth getBorderWidth() { return get("borderWidth"); }
    public void setBorderWidth(BorderWidth v) { put("borderWidth", v); }
    public Color getColor() { return get("color"); }
    public void setColor(Color v) { put("color", v); }
    public EndColor getEndColor() { return get("endColor"); }
    public void setEndColor(EndColor v) { put("endColor", v); }
    public StartColor getStartColor() { return get("startColor"); }
    public void setStartColor(StartColor v) { put("startColor", v); }
    /**
     * The flex slots use the getter names: the first three drop the Style suffix and the rest keep
     * it, and the map sees only these strings.
     */
    public FlexAlignContentStyle getFlexAlignContent() { return get("flexAlignContent"); }
    public void setFlexAlignContent(FlexAlignContentStyle v) { put("flexAlignContent", v); }
    public FlexAlignItemStyle getFlexAlignItem() { return get("flexAlignItem"); }
    public void setFlexAlignItem(FlexAlignItemStyle v) { put("flexAlignItem", v); }
    public FlexAlignSelfStyle getFlexAlignSelf() { return get("flexAlignSelf"); }
    public void setFlexAlignSelf(FlexAlignSelfStyle v) { put("flexAlignSelf", v); }
    public FlexAspectRatioStyle getFlexAspectRatioStyle() { return get("flexAspectRatioStyle"); }
    public void setFlexAspectRatioStyle(FlexAspectRatioStyle v) { put("flexAspectRatioStyle", v); }
    public FlexBasisStyle getFlexBasisStyle() { return get("flexBasisStyle"); }
    public void setFlexBasisStyle(FlexBasisStyle v) { put("flexBasisStyle", v); }
    public FlexDirectionStyle getFlexDirectionStyle() { return get("flexDirectionStyle"); }
    public void setFlexDirectionStyle(FlexDirectionStyle v) { put("flexDirectionStyle", v); }
    public FlexDisplayStyle getFlexDisplayStyle() { return get("flexDisplayStyle"); }
    public void setFlexDisplayStyle(FlexDisplayStyle v) { put("flexDisplayStyle", v); }
    public FlexGrowStyle getFlexGrowStyle() { return get("flexGrowStyle"); }
    public void setFlexGrowStyle(FlexGrowStyle v) { put("flexGrowStyle", v); }
    public FlexJustifyContentStyle getFlexJustifyContentStyle() { return get("flexJustifyContentStyle"); }
    public void setFlexJustifyContentStyle(FlexJustifyContentStyle v) { put("flexJustifyContentStyle", v); }
    public FlexWrapStyle getFlexWrapStyle() { return get("flexWrapStyle"); }
    public void setFlexWrapStyle(FlexWrapStyle v) { put("flexWrapStyle", v); }
    public FlexOverFlowStyle getFlexOverFlowStyle() { return get("flexOverFlowStyle"); }
    public void setFlexOverFlowStyle(FlexOverFlowStyle v) { put("flexOverFlowStyle", v); }
    /**
     * The font size is stored as given; this class does not rescale it by fontLevel.
     */
    public FontSize getFontSize() { return get("fontSize"); }
    public void setFontSize(FontSize v) { put("fontSize", v); }
    public FontStyle getFontStyle() { return get("fontStyle"); }
    public void setFontStyle(FontStyle v) { put("fontStyle", v); }
    public FontWeight getFontWeight() { return get("fontWeight"); }
    public void setFontWeight(FontWeight v) { put("fontWeight", v); }
    public GradientAngle getGradientAngle() { return get("gradientAngle"); }
    public void setGradientAngle(GradientAngle v) { put("gradientAngle", v); }
    public GradientCenterX getGradientCenterX() { return get("gradientCenterX"); }
    public void setGradientCenterX(GradientCenterX v) { put("gradientCenterX", v); }
    public GradientCenterY getGradientCenterY() { return get("gradientCenterY"); }
    public void setGradientCenterY(GradientCenterY v) { put("gradientCenterY", v); }
    public Height getHeight() { return get("height"); }
    public void setHeight(Height v) { put("height", v); }
    public Width getWidth() { return get("width"); }
    public void setWidth(Width v) { put("width", v); }
    public MaxWidth getMaxWidth() { return get("maxWidth"); }
    public void setMaxWidth(MaxWidth v) { put("maxWidth", v); }
    public MinWidth getMinWidth() { return get("minWidth"); }
    public void setMinWidth(MinWidth v) { put("minWidth", v); }
    public ImageScaleType getImageScaleType() { return get("imageScaleType"); }
    public void setImageScaleType(ImageScaleType v) { put("imageScaleType", v); }
    public IncludeFontPadding getIncludeFontPadding() { return get("includeFontPadding"); }
    public void setIncludeFontPadding(IncludeFontPadding v) { put("includeFontPadding", v); }
    public LineBreak getLineBreak() { return get("lineBreak"); }
    public void setLineBreak(LineBreak v) { put("lineBreak", v); }
    /**
     * Margin, Padding, TouchPadding and ShadowPadding are four independent slots; none is derived
     * from another here.
     */
    public Margin getMargin() { return get("margin"); }
    public void setMargin(Margin v) { put("margin", v); }
    public Padding getPadding() { return get("padding"); }
    public void setPadding(Padding v) { put("padding", v); }
    public TouchPadding getTouchPadding() { return get("touchPadding"); }
    public void setTouchPadding(TouchPadding v) { put("touchPadding", v); }
    public ShadowPadding getShadowPadding() { return get("shadowPadding"); }
    public void setShadowPadding(ShadowPadding v) { put("shadowPadding", v); }
    /**
     * The pressed-state slots are read on their own: an unset one returns null rather than falling
     * back to its normal-state slot.
     */
    public PressAlpha getPressAlpha() { return get("pressAlpha"); }
    public void setPressAlpha(PressAlpha v) { put("pressAlpha", v); }
    public PressBorderColor getPressBorderColor() { return get("pressBorderColor"); }
    public void setPressBorderColor(PressBorderColor v) { put("pressBorderColor", v); }
    public PressBorderRadius getPressBorderRadius() { return get("pressBorderRadius"); }
    public void setPressBorderRadius(PressBorderRadius v) { put("pressBorderRadius", v); }
    public PressBorderWidth getPressBorderWidth() { return get("pressBorderWidth"); }
    public void setPressBorderWidth(PressBorderWidth v) { put("pressBorderWidth", v); }
    public PressedColor getPressedColor() { return get("pressedColor"); }
    public void setPressedColor(PressedColor v) { put("pressedColor", v); }
    public SelectedColor getSelectedColor() { return get("selectedColor"); }
    public void setSelectedColor(SelectedColor v) { put("selectedColor", v); }
    public TextDecoration getTextDecoration() { return get("textDecoration"); }
    public void setTextDecoration(TextDecoration v) { put("textDecoration", v); }
    public TextGradient getTextGradient() { return get("textGradient"); }
    public void setTextGradient(TextGradient v) { put("textGradient", v); }
    public TextLineSpace getTextLineSpace() { return get("textLineSpace"); }
    public void setTextLineSpace(TextLineSpace v) { put("textLineSpace", v); }
    /**
     * TextLines and TextMaxLines are distinct slots; setting one leaves the other null.
     */
    public TextLines getTextLines() { return get("textLines"); }
    public void setTextLines(TextLines v) { put("textLines", v); }
    public TextMaxLines getTextMaxLines() { return get("textMaxLines"); }
    public void setTextMaxLines(TextMaxLines v) { put("textMaxLines", v); }
    public TextShadow getTextShadow() { return get("textShadow"); }
    public void setTextShadow(TextShadow v) { put("textShadow", v); }
    /**
     * The map has no fixed list of slots, so a new property needs only a new pair with a fresh,
     * unused slot string.
     */
    public VideoScaleType getVideoScaleType() { return get("videoScaleType"); }
    public void setVideoScaleType(VideoScaleType v) { put("videoScaleType", v); }

    @Override
    public String toString() {
        // Prints the style values in the map's iteration order, which does not follow the order in
        // which setters ran; slot names and themeName are left out.
        return "StyleSet{" + name + ", " + fontLevel + ", " + styles.values() + '}';
    }
}

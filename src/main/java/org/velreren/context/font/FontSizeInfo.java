/*
 * Holds the dp text sizes of one size key for each font level. Instances are built only inside
 * this package and expose read-only getters.
 */
package org.velreren.context.font;

/**
 * 尺寸信息类
 *
 */
public class FontSizeInfo {
    //正常字体尺寸
    private float online;
    //标准字号
    private float standard;
    //放大字号
    private float larger;
    //特大字号
    private float extraLarger;
    //超大字号
    private float superLarger;
    //长辈模式字号
    private float elder;

    /**
     * Uses extraLarger again as the elder size, so (13, 13, 15, 15, 17) gives elder 15 and
     * superLarger 17.
     */
    FontSizeInfo(float online, float standard, float larger, float extraLarger, float superLarger) {
        this(online,standard,larger, extraLarger, extraLarger, superLarger);
    }

    /**
     * The parameter order puts elder before superLarger, unlike the field order.
     */
    FontSizeInfo(float online, float standard, float larger, float extraLarger, float elder, float superLarger) {
        this.extraLarger = extraLarger;
        this.larger = larger;
        this.superLarger = superLarger;
        this.standard = standard;
        this.online = online;
        this.elder = elder;
    }

    public float getOnline() {
        return online;
    }

    public float getStandard() {
        return standard;
    }

    public float getLarger() {
        return larger;
    }

    public float getExtraLarger() {
        return extraLarger;
    }

    public float getSuperLarger() {
        return superLarger;
    }

    public float getElder(){
        return elder;
    }
}

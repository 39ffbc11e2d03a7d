/*
 * Keeps on/off switches for card performance tweaks, keyed by config strings. initSwitchEnum
 * copies the values it recognises from a config map, and isOpen joins one switch with the main
 * switch. A key that was never set falls back to its enum default.
 */
package com.velreren.qyui

/**
 * <pre>
 *     desc  : 卡片性能优化的开关
 * </pre>
 */
object CardPerformanceSwitch {

    /**
     * Holds only keys named by SwitchEnum. Values persist between initSwitchEnum calls unless a
     * new config names the same key.
     */
    private val switchMap = mutableMapOf<String, Boolean>()

    /**
     * 开关类型枚举
     */
    enum class SwitchEnum(var configKey: String, var defaultValue: Boolean) {

        VIEW_ROUND("view_round", true),// 圆角view

        VIEW_BG("view_bg", false),// 背景View

        SCROLL("scroll", false),// 滑动加载

        MARK_HIERARCHY_OPT("mark_hierarchy_opt", false),// 角标 

        IMAGE_LOAD("image_load", false),// 图片加载

        SPAN_CREATE("span_create", false),// 富文本

        BLOCK_HIERARCHY_OPT("block_hierarchy_opt", false),//容器层级优化

        MAIN_SWITCH("main_switch", true)//端侧主开关

    }

    /**
     * 根据开关枚举判断是否开启，主开关关闭时全部关闭
     */
    fun isOpen(switchEnum: SwitchEnum): Boolean {
        // With an empty map, VIEW_ROUND gives true && true = true. If main_switch is set to false,
        // every switch reads false, including MAIN_SWITCH itself.
        val switchOpen = switchMap[switchEnum.configKey] ?: switchEnum.defaultValue
        val mainSwitch = switchMap[SwitchEnum.MAIN_SWITCH.configKey] ?: SwitchEnum.MAIN_SWITCH
            .defaultValue
        return switchOpen && mainSwitch
    }

    /**
     * 初始化映射表信息
     */
    fun initSwitchEnum(config: Map<String, Boolean>?) {
        // A null config changes nothing, and keys not in SwitchEnum are ignored.
        if (null != config) {
            SwitchEnum.values().forEach {
                if (config.containsKey(it.configKey)) {
                    switchMap[it.configKey] = config[it.configKey] ?: false
                }
            }
        }
    }
}

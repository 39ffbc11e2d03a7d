/*
 * Holds parsed resource values per Res; getCache answers with a Res, not the bare value.
 */
package com.velreren.qyui.res

interface IResCache<V> {
    fun removeCache(res: Res<V>): V?
    fun putCache(res: Res<V>, v: V?): V?
    fun getCache(res: Res<V>): Res<V>?
}

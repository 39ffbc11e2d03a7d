package com.velreren.qyui.util

/**
 * A key-value cache. V is declared `out`, so a cache of non-null values can stand where a cache of
 * nullable ones is asked for.
 */
interface ICache<K, out V> {
    fun clear()
    fun putCache(key: K, v: @UnsafeVariance V): V?
    fun removeCache(key: K): V?
    fun get(key: K): V?
}

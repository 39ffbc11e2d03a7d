package com.velreren.qyui.res

/** A host's own loader of cached bytes, asked before the disk cache. */
interface ICacheResLoader<V> {
    fun load(id: String, version: String, res: Res<V>): ByteArray?
}

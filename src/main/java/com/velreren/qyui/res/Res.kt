package com.velreren.qyui.res

/**
 * A versioned resource to load: where it comes from (network, disk, fallback package) and how its
 * text becomes a value. result holds the value once loaded.
 */
class Res<V>(val id: String, var resVersion: ResVersion, var url: String? = null) : Cloneable {
    var isOpenIncrement: Boolean? = null
    var resRequest: IResRequest<V>? = null
    var mFallback: IResFallback? = null
    var cacheResLoader: ICacheResLoader<V>? = null
    var resParser: IResParser<V>? = null
    var result: V? = null

    @Suppress("UNCHECKED_CAST")
    public override fun clone(): Res<V> = super.clone() as Res<V>

    override fun toString(): String = "Res{id=$id, $resVersion, url=$url}"
}

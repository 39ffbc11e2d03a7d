package com.velreren.qyui.res

/** Fetches a resource's bytes from its source and keeps them for later runs. */
interface IResRequest<V> {
    fun request(res: Res<V>): ByteArray?
    fun cancel()
    fun saveResult(res: Res<V>, bytes: ByteArray)
}

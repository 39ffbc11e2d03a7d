package com.velreren.qyui.res

/** Turns a resource's text into its value; null when the text gives none. */
interface IResParser<V> {
    fun parse(id: String, result: String): V?
}

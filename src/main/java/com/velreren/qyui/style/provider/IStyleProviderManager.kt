package com.velreren.qyui.style.provider

import com.velreren.qyui.util.Observer

/** A theme's skins, the current one, and who is told when it changes. */
interface IStyleProviderManager {
    val currentStyleProvider: IStyleProvider?
    fun getStyleProvider(name: String): IStyleProvider?

    /** Makes the named skin current and tells every observer; an unknown name changes nothing. */
    fun setCurrentStyleProvider(name: String)
    fun registerStyleChangeObserver(observer: Observer<IStyleProvider>)
}

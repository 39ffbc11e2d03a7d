/*
 * Keeps a theme's skins by name, the current one, and the observers that are told when
 * setCurrentStyleProvider switches skins.
 */
package com.velreren.qyui.style.provider

import com.velreren.qyui.util.Observer
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

/** The first skin added is current until another is set. */
class StyleProviderManager : IStyleProviderManager {

    private val providers = ConcurrentHashMap<String, IStyleProvider>()
    /**
     * Identity-based, so the same observer object registered twice is told only once, while two
     * equal but distinct observers are both kept.
     */
    private val observers: MutableSet<Observer<IStyleProvider>> = Collections.synchronizedSet(Collections.newSetFromMap(IdentityHashMap()))

    @Volatile
    override var currentStyleProvider: IStyleProvider? = null
        private set

    fun addStyleProvider(provider: IStyleProvider) {
        providers[provider.name] = provider
        if (currentStyleProvider == null) currentStyleProvider = provider
    }

    override fun getStyleProvider(name: String): IStyleProvider? = providers[name]

    override fun setCurrentStyleProvider(name: String) {
        val provider = providers[name] ?: return
        currentStyleProvider = provider
        // Observers are copied under the set's lock and called outside it, so an observer may
        // register another during onChange without a ConcurrentModificationException.
        synchronized(observers) { observers.toList() }.forEach { it.onChange(provider) }
    }

    override fun registerStyleChangeObserver(observer: Observer<IStyleProvider>) {
        observers.add(observer)
    }
}

package com.velreren.qyui.util.thread

import com.velreren.qyui.util.IHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * One worker thread per name: work posted under a name runs in order on that name's thread.
 */
object WorkHandlerRetriever {
    private val handlers = ConcurrentHashMap<String, IHandler>()

    fun obtain(name: String): IHandler = handlers.getOrPut(name) {
        val executor = Executors.newSingleThreadExecutor { r -> Thread(r, name).apply { isDaemon = true } }
        object : IHandler {
            override fun post(runnable: Runnable) = executor.execute(runnable)
        }
    }
}

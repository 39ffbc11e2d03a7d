/*
 * Caches resources by id and keeps one download entry per id, along with the callers waiting on
 * each id. request answers a caller from the cache when it can, or else queues the callback under
 * the resource id. It starts a ResDownloader when nothing is cached, when the cached version is
 * older, or when the running download has a lower version. When a download reports, its result is
 * posted to the main thread, where each callback queued for that id runs once, and the running
 * entry is dropped. putCache keeps only the newest version per id.
 */
package com.velreren.qyui.res

import android.os.Handler
import android.os.Looper

import com.velreren.qyui.util.IHandler
import com.velreren.qyui.util.RequestCallBack
import com.velreren.qyui.util.thread.WorkHandlerRetriever
import com.velreren.qyui.utils.UILog

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ResDownloaderManager<V> : IResCache<V> {

    /**
     * Running downloaders keyed by resource id. An entry is replaced when a newer version is
     * requested and removed when its downloader reports.
     */
    val downloads = ConcurrentHashMap<String, ResDownloader<V>>()

    /**
     * Callers waiting for a result, keyed by resource id. Copy-on-write lists let new callbacks be
     * added while onCallbacks iterates over them.
     */
    private val downloaderCallBacks = ConcurrentHashMap<String, CopyOnWriteArrayList<RequestCallBack<V>>>()

    private val cacheInternal = ConcurrentHashMap<String, Res<V>>()

    @Synchronized
    fun request(res: Res<V>, callBack: RequestCallBack<V>?) {
        val resInCache = getCache(res.id)

        callBack?.let {
            // A cache hit answers this caller directly without queuing it, so it is not told about
            // a newer download started below. Callbacks already queued for the id are flushed with
            // the cached value too.
            if (resInCache != null) {
                it.onResult(null, resInCache.result)
                UILog.xLog(
                    CARD_FRAMEWORK_TAG,
                    TAG,
                    "hint cache",
                    resInCache
                )
                onCallbacks(null, resInCache.result, res)
            } else {
                // The list is created and registered on first use; request is synchronized, so
                // concurrent requests for one id share a single list.
                val callBackList = downloaderCallBacks[res.id]
                    ?: CopyOnWriteArrayList<RequestCallBack<V>>()
                        .apply {
                            this@ResDownloaderManager.downloaderCallBacks[res.id] = this
                        }
                callBackList.add(it)
            }
        }

        //无缓存/缓存需要替换 --> 下载
        if (resInCache == null || resInCache.resVersion < res.resVersion) {
            val downloader = downloads[res.id]
            // If a download with an equal or higher version is running, nothing new starts and the
            // queued callback waits for it. For example, with version 2 running, a request for 3
            // cancels and restarts, while a request for 2 just waits.
            if (downloader != null) {
                //有下载任务，但是版本大于下载中的版本则替换之前的
                if (res.resVersion > downloader.res.resVersion) {
                    downloader.cancel()
                    //发起新的下载
                    createNewResDownloader(res)
                        .also { downloads[res.id] = it }
                        .start()
                    UILog.xLog(
                        CARD_FRAMEWORK_TAG,
                        TAG,
                        "start download ",
                        res
                    )
                }
            } else {
                //无下载任务，直接下载
                createNewResDownloader(res)
                    .also { downloads[res.id] = it }
                    .start()
                UILog.xLog(
                    CARD_FRAMEWORK_TAG,
                    TAG,
                    "start download ",
                    res
                )
            }
        }
    }

    override fun removeCache(res: Res<V>): V? {
        return cacheInternal.remove(res.id)?.result
    }

    @Synchronized
    override fun putCache(res: Res<V>, v: V?): V? {
        // A null value is ignored and leaves the cache untouched.
        if (null == v) {
            return null
        }
        // res.result is set even when the cache keeps its existing entry.
        res.result = v
        val resInCache = getCache(res.id)
        // Stores only when no entry exists or the stored version is lower, and returns v only when
        // it stored. For example, a cached version 3 rejects a put at version 3 and returns null.
        if (resInCache == null || resInCache.resVersion < res.resVersion) {
            cacheInternal[res.id] = res
            return v
        }
        return null
    }

    @Synchronized
    override fun getCache(res: Res<V>): Res<V>? {
        return getCache(res.id)
    }

    fun getCache(id: String): Res<V>? {
        return cacheInternal[id]
    }

    private fun createNewResDownloader(res: Res<V>): ResDownloader<V> {
        return ResDownloader(res, object : RequestCallBack<V> {
            override fun onResult(exception: Exception?, t: V?) {
                // Callbacks are posted to the main thread, so they run after this method has
                // returned.
                uiHandler.post { onCallbacks(exception, t, res) }
                //最后一个回调，remove 完成任务
                downloads.remove(res.id)
            }
        }, this)
    }

    /**
     * Callbacks run in the order they were added, then those callbacks are removed from the list
     * so each runs once per result.
     */
    fun onCallbacks(exception: Exception?, t: V?, res: Res<V>) {
        downloaderCallBacks[res.id]?.let { callbacks ->
            val snapshot = callbacks.toList()
            snapshot.forEach { callback ->
                callback.onResult(exception, t)
            }
            snapshot.forEach { callbacks.remove(it) }
        }
    }

    companion object {
        var workerHandler: IHandler? = WorkHandlerRetriever.obtain("ResDownloaderManager")
        /**
         * Main-looper handler through which download results reach callers.
         */
        var uiHandler: Handler = Handler(Looper.getMainLooper())
        const val CARD_FRAMEWORK_TAG = "CARD_FRAMEWORK"
        const val TAG = "ResDownloaderManager"

    }
}

/*
 * Resolves one resource of type V by ranking the versions held by a memory cache, a bundled
 * fallback, a disk cache and the network, then loading from the source with the highest version.
 * start() posts all work to ResDownloaderManager.workerHandler. On that thread the winning source
 * is loaded and parsed through res.resParser, and the fallback is tried again if nothing was
 * produced. A non-null result is put into resCache under the version actually loaded, and the
 * callback receives the exception and result. Bytes that came from the network or the fallback are
 * then handed to saveResult on a separate "SaveResResult" handler.
 */
package com.velreren.qyui.res

import com.velreren.qyui.clinic.Clinic
import com.velreren.qyui.context.UIContext
import com.velreren.qyui.net.util.NetWorkHelper
import com.velreren.qyui.util.RequestCallBack
import com.velreren.qyui.util.thread.WorkHandlerRetriever
import com.velreren.qyui.utils.UILog

/**
 * res supplies the id, requested version, URL, fallback, parser and request object; callBack and
 * resCache may be null, in which case results are neither reported nor cached.
 */
class ResDownloader<V>(var res: Res<V>,
                       var callBack: RequestCallBack<V>?,
                       var resCache: IResCache<V>?) {

    /**
     * Set by cancel(); start() reads it before posting and again when the posted task begins, and
     * later steps of a running task do not check it.
     */
    var cancel = false
    val codeB: Byte = 0x42

    companion object {
        /**
         * Both constants are passed as log tags, and TAG is also the source name handed to
         * Clinic.handle.
         */
        const val CARD_FRAMEWORK_TAG = "CARD_FRAMEWORK"
        const val TAG = " ResDownloader "
    }

    /**
     * maxFrom holds the source with the highest version and picks the branch of the when below,
     * while resultFrom records which source really produced result; the two differ when the chosen
     * branch fails.
     */
    private enum class From {
        MM_CACHE, //内存缓存
        NET_CACHE,  //磁盘缓存
        NET, //从网络中获取
        FALLBACK  //兜底包
    }

    fun cancel() {
        // res.resRequest must be non-null here, or the !! throws before the flag takes effect on
        // the request.
        cancel = true
        res.resRequest!!.cancel()
    }

    fun start() {
        if (cancel) {
            return
        }
        // The manager's workerHandler must be set before start() is called, because the !! throws
        // otherwise.
        val workerHandler = ResDownloaderManager.workerHandler
        workerHandler!!.post(Runnable {
            UILog.xLog(CARD_FRAMEWORK_TAG, TAG, " start download...")
            if (cancel) {
                UILog.xLog(CARD_FRAMEWORK_TAG, TAG, " download cancelled")
                return@Runnable
            }
            // highest version found among all sources and the source that holds it
            var maxVersion = ResVersion.MIN_VERSION
            var maxFrom: From? = null
            // version and source of the result actually loaded
            var resultVersion = ResVersion.MIN_VERSION
            var resultFrom: From? = null
            var result: V? = null
            // byteResult ends up holding the bytes of the last load attempt, and those bytes are
            // what the save step writes.
            var byteResult: ByteArray? = null
            var exception: Exception? = null
            var start: Long
            val resRequest = res.resRequest
            // Null when res has no fallback; such a fallback is never ranked, and the retry below
            // then keeps the current versions.
            val fallbackVersion = res.mFallback?.version
            //检查内存缓存
            val cacheRes = resCache?.getCache(res)
            // The memory cache counts only when its version is at least the requested
            // one. Otherwise it is ignored, and maxVersion stays at MIN_VERSION.
            if (cacheRes != null && cacheRes.resVersion.compareTo(res.resVersion) >= 0) {
                maxVersion = cacheRes.resVersion
                resultVersion = cacheRes.resVersion
                maxFrom = From.MM_CACHE
                resultFrom = From.MM_CACHE
                // A matching cache entry must carry a non-null result, since the !! throws
                // otherwise.
                result = cacheRes.result!!
                UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "hits memory cache..")
            }
            // The fallback replaces the memory cache only when strictly newer, so with memory 3
            // and fallback 3 the memory cache stays the chosen source.
            if (fallbackVersion != null
                    && fallbackVersion.compareTo(maxVersion) > 0) {
                maxVersion = fallbackVersion
                maxFrom = From.FALLBACK
            }
            // Only AbsResRequest requests have a disk cache to rank; other request types go
            // straight to the network comparison.
            if (resRequest is AbsResRequest<*>) {
                start = System.currentTimeMillis()
                //检查磁盘缓存
                if (resRequest.checkDiskCacheResult(res)) {
                    val diskCacheVersion = resRequest.getDiskCacheVersion(res)
                    // A disk cache that reports no version is logged but not ranked, so it can
                    // never be chosen.
                    val diskResVersion = if (diskCacheVersion != null) ResVersion(diskCacheVersion) else null
                    if (diskResVersion != null && diskResVersion.compareTo(maxVersion) > 0) {
                        maxVersion = diskResVersion
                        maxFrom = From.NET_CACHE
                    }
                    UILog.xLog(CARD_FRAMEWORK_TAG, TAG, " has disk cache, disk cache res version is $diskCacheVersion")
                } else {
                    UILog.xLog(CARD_FRAMEWORK_TAG, TAG, " no disk cache..")
                }
                UILog.xLog(CARD_FRAMEWORK_TAG, TAG, " checkDiskCacheVersion cast: ", System.currentTimeMillis() - start)
            }
            //检查网络
            val cloudVersion = res.resVersion
            // The network is chosen only when the requested version beats every local candidate.
            // Example: no memory hit, fallback 2, disk 3, requested 5 gives NET, and with
            // increments enabled the URL gets current_version=3.
            if (cloudVersion.compareTo(maxVersion) > 0) {
                if (res.isOpenIncrement != null && res.isOpenIncrement == true) {
                    // Adds the parameter with or without a leading & depending on whether the URL
                    // already ends in one; a null URL stays null.
                    res.url = if (res.url?.endsWith("&") == true) {
                        res.url?.plus("current_version=" + maxVersion.version)
                    } else {
                        res.url?.plus("&current_version=" + maxVersion.version)
                    }
                }
                maxVersion = res.resVersion
                maxFrom = From.NET
            }

            if (UIContext.isDebug()) {
                UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "fallback res version: ${fallbackVersion?.version}," +
                        " memory cache res version: ${cacheRes?.resVersion}," +
                        " request res version: ${cloudVersion.version}")
            }

            // maxFrom is null only when nothing ranked above MIN_VERSION; that case loads nothing
            // here and falls through to the fallback retry after the when.
            when (maxFrom) {
                From.FALLBACK -> {
                    start = System.currentTimeMillis()
                    UILog.xLog(CARD_FRAMEWORK_TAG, TAG, " start load from fallback...")
                    //从兜底包加载
                    byteResult = res.mFallback?.fallback()
                    val fallbackTime = System.currentTimeMillis() - start
                    UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "load from fallback cast: ", fallbackTime)
                    if (byteResult != null && byteResult.isNotEmpty()) {
                        //从兜底包加载成功
                        start = System.currentTimeMillis()
                        val fallbackResult = onFallBack(fallbackVersion, byteResult)
                        val parseFallbackTime = System.currentTimeMillis() - start
                        if (fallbackResult != null) {
                            result = fallbackResult
                            resultFrom = From.FALLBACK
                            CSSQosPingback.onParsePackageInternalCssSuccess(res.id, parseFallbackTime, "1")
                            resultVersion = maxVersion
                        } else {
                            CSSQosPingback.onParsePackageInternalCssFailed(res.id, parseFallbackTime, "result is null", "1")
                        }
                        UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "parse fallback result cast: ", parseFallbackTime)
                    }
                }
                From.NET_CACHE -> {
                    //从磁盘缓存加载
                    if (resRequest is AbsResRequest<*>) {
                        start = System.currentTimeMillis()
                        UILog.xLog(CARD_FRAMEWORK_TAG, TAG, " start load from disk...")
                        val cacheResLoader = res.cacheResLoader
                        //是否有自定义加载实现
                        byteResult = cacheResLoader?.load(res.id, maxVersion.version, res)
                        val diskTimeTotal = System.currentTimeMillis() - start
                        val maxRetryTimes: String
                        if (byteResult != null) {
                            UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "load from disk cast（native）: ", diskTimeTotal)
                            maxRetryTimes = "3"
                        } else {
                            start = System.currentTimeMillis()
                            // The Error collects a failure message from getDiskCacheResult, which
                            // is reported only when no usable bytes come back.
                            val error = Error()
                            byteResult = resRequest.getDiskCacheResult(res, error)
                            val diskTime = System.currentTimeMillis() - start
                            if (byteResult != null && byteResult.isNotEmpty()) {
                                CSSQosPingback.onLoadDiskCacheCssSuccess(res.id, diskTime, "1")
                            } else {
                                CSSQosPingback.onLoadDiskCacheCssFailed(res.id, diskTime, error.message, "1")
                            }
                            UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "load from disk cast: ", diskTime)
                            maxRetryTimes = "1"
                        }
                        if (byteResult != null && byteResult.isNotEmpty()) {
                            //磁盘缓存加载成功
                            start = System.currentTimeMillis()
                            // A parse exception clears the disk cache and keeps the exception for
                            // the callback. diskResult becomes null, so the fallback retry below
                            // decides the result.
                            val diskResult: V? = try {
                                parserResult(byteResult)
                            } catch (e: Exception) {
                                resRequest.clearDiasCache(res)
                                Clinic.handle(TAG, e)
                                CSSQosPingback.onParseDiskCacheCssFailed(res.id, System.currentTimeMillis() - start, "exception", maxRetryTimes)
                                exception = e
                                null
                            }
                            val parseDiskTime = System.currentTimeMillis() - start
                            if (diskResult != null) {
                                result = diskResult
                                resultFrom = From.NET_CACHE
                                CSSQosPingback.onParseDiskCacheCssSuccess(res.id, parseDiskTime, maxRetryTimes)
                                resultVersion = maxVersion
                            } else {
                                CSSQosPingback.onParseDiskCacheCssFailed(res.id, parseDiskTime, "parse result is null", maxRetryTimes)
                            }
                            UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "parse disk cache result cast: ", parseDiskTime)
                        }
                    }
                }
                From.NET -> {
                    // Without a context or network nothing is downloaded, result stays as it was,
                    // and the fallback retry handles it.
                    if (UIContext.getContext() != null && NetWorkHelper.isNetAvailable(UIContext.getContext())) {
                        start = System.currentTimeMillis()
                        UILog.d(CARD_FRAMEWORK_TAG, TAG, " start download from network...")
                        try {
                            // A thrown request is caught and stored in exception. The callback can
                            // later receive that exception together with a result that came from
                            // the fallback.
                            byteResult = res.resRequest!!.request(res)
                            if (resRequest is AbsResRequest<*> && byteResult != null) {
                                // For AbsResRequest, the downloaded bytes pass through
                                // mergeIncrementCss before being checked and parsed.
                                byteResult = resRequest.mergeIncrementCss(res, byteResult)
                            }
                            val durationDownload = System.currentTimeMillis() - start

                            if (byteResult != null && byteResult.isNotEmpty()) {
                                CSSQosPingback.onLoadNetworkCssSuccess(res.id, durationDownload, "1")
                            } else {
                                CSSQosPingback.onLoadNetworkCssFailed(res.id, durationDownload, "download result is null")
                            }
                        } catch (e: Exception) {
                            exception = e
                            Clinic.handle(TAG, e)
                            val durationDownload = System.currentTimeMillis() - start
                            CSSQosPingback.onLoadNetworkCssFailed(res.id, durationDownload, "exception")
                        }
                        UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "load from network cast: ", System.currentTimeMillis() - start)
                        if (byteResult != null && byteResult.isNotEmpty()) {
                            //加载成功
                            start = System.currentTimeMillis()
                            val netResult = parserResult(byteResult)
                            val durationParse = System.currentTimeMillis() - start
                            if (netResult != null) {
                                result = netResult
                                resultFrom = From.NET
                                CSSQosPingback.onParseNetworkCssSuccess(res.id, durationParse, "1")
                                resultVersion = maxVersion
                            } else {
                                CSSQosPingback.onParseNetworkCssFailed(res.id, durationParse, "parse result is null", "1")
                            }
                            UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "parse network result cast: ", durationParse)
                        }
                    }
                }
                From.MM_CACHE -> {
                    //内存缓存
                    if (cacheRes != null
                            && cacheRes.result != null) {
                        UILog.xLog(CARD_FRAMEWORK_TAG, TAG, " load from memory...")
                        result = cacheRes.result
                        resultFrom = From.MM_CACHE
                        resultVersion = maxVersion
                    }
                }
                null -> {
                }
            }
            // A second chance at the fallback. It also runs when FALLBACK was chosen and failed,
            // which calls fallback() again. Example: NET chosen for version 5 with the network
            // down and fallback 2 gives a fallback result cached under version 2.
            if (resultFrom == null || result == null) {
                //从兜底包加载
                start = System.currentTimeMillis()
                UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "start load from fallback...")
                byteResult = res.mFallback?.fallback()
                UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "load from fallback cast: ", System.currentTimeMillis() - start)
                // Not reached in some failures: with a memory hit at 3 and a disk copy at 4 that
                // fails to parse, result and resultFrom still hold the memory values set at the
                // top, so the memory result is returned at version 3.
                if (byteResult != null && byteResult.isNotEmpty()) {
                    start = System.currentTimeMillis()
                    val fallbackResult = onFallBack(fallbackVersion, byteResult)
                    val duration = System.currentTimeMillis() - start
                    if (fallbackResult != null) {
                        result = fallbackResult
                        resultFrom = From.FALLBACK
                        // If fallbackVersion is null, both versions keep their previous values,
                        // which may still be MIN_VERSION.
                        maxVersion = fallbackVersion ?: maxVersion
                        CSSQosPingback.onParsePackageInternalCssSuccess(res.id, duration, "1")
                        resultVersion = fallbackVersion ?: resultVersion
                    } else {
                        CSSQosPingback.onParsePackageInternalCssFailed(res.id, duration, "result is null", "1")
                    }
                    UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "load from fallback cast2: ", duration)
                }
            }
            // The cache entry and the saved copy are stored under the version actually loaded, not
            // the requested one. A clone is used so res itself keeps its requested version.
            val clone = res.clone()
            clone.resVersion = resultVersion
            //获取成功则存入内存缓存
            if (result != null) {
                // Only non-null results are cached; a failed load leaves resCache untouched.
                resCache?.putCache(clone, result!!)
                UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "put cache resultFrom:", resultFrom, " ", clone, " maxVersion: ", maxVersion)
            }
            // Runs on the worker thread whether or not a result was found, and before the save is
            // posted.
            onCallBack(exception, result)
            //保存网络中获取的或是兜底包
            if (resultFrom == From.NET
                    || resultFrom == From.FALLBACK) {
                WorkHandlerRetriever.obtain("SaveResResult")
                        .post {
                            // byteResult can be null or empty at this point, and the null check
                            // only skips the null case.
                            byteResult?.let {
                                res.resRequest!!.saveResult(clone, it)
                            }
                            UILog.xLog(CARD_FRAMEWORK_TAG, TAG, "save result : cancel: ", cancel, " form:", maxFrom, " result:", result, " ", res)
                        }
            }
        })
    }

    /**
     * 兜底包加载出来当网络请求成功一样存到内存缓存中
     */
    private fun onFallBack(backVersion: ResVersion?, resultByteArray: ByteArray?): V? {
        var result: V? = null
        if (resultByteArray != null) {
            result = parserResult(resultByteArray)
        }
        // The cache key takes backVersion when one is given; otherwise it keeps the requested
        // version of res.
        val clone = res.clone()
        if (backVersion != null) {
            clone.resVersion = backVersion
        }
        if (result != null) {
            resCache?.putCache(clone, result)
        }
        return result
    }

    /**
     * Decodes the bytes as UTF-8 and passes the text with res.id to res.resParser; returns null
     * when no parser is set.
     */
    private fun parserResult(requestResult: ByteArray): V? {
        var start = System.currentTimeMillis()
        val stringResult = String(requestResult, Charsets.UTF_8)
        UILog.xLog(TAG, " byte2String cast: ", (System.currentTimeMillis() - start), " ", res.id, "  ", res.resVersion)
        start = System.currentTimeMillis()
        val resResult = res.resParser?.parse(res.id, stringResult)
        UILog.xLog(TAG, " parserResult cast: ", (System.currentTimeMillis() - start), " ", res.id, "  ", res.resVersion)
        return resResult
    }

    private fun onCallBack(exception: Exception?, result: V?) {
        // Copying the property to a local makes the null check and the call use the same reference
        // even if callBack is reassigned meanwhile.
        val callBack = this.callBack
        if (callBack != null && callBack != null) {
            callBack.onResult(exception, result)
        }
    }

}

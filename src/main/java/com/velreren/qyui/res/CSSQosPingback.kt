/*
 * Every public function here forwards to the private report, which hands UILog.d the tag, an event
 * label, the resource id, the elapsed milliseconds, the reason and the retry marker as separate
 * arguments. Success events pass a null reason, and only the network load failure passes a null
 * retry. Nothing is kept or counted between calls.
 */
package com.velreren.qyui.res

import com.velreren.qyui.utils.UILog

/**
 * Quality reports of style loading: how long each source took and why it failed. retry tells where
 * disk bytes came from ("3" the host's cache loader, "1" the disk cache). They go to the log.
 */
object CSSQosPingback {
    private const val TAG = "CSSQosPingback"

    fun onParsePackageInternalCssSuccess(id: String, ms: Long, retry: String) = report("package parse ok", id, ms, null, retry)
    fun onParsePackageInternalCssFailed(id: String, ms: Long, reason: String?, retry: String) = report("package parse failed", id, ms, reason, retry)
    fun onLoadDiskCacheCssSuccess(id: String, ms: Long, retry: String) = report("disk load ok", id, ms, null, retry)
    fun onLoadDiskCacheCssFailed(id: String, ms: Long, reason: String?, retry: String) = report("disk load failed", id, ms, reason, retry)
    fun onParseDiskCacheCssSuccess(id: String, ms: Long, retry: String) = report("disk parse ok", id, ms, null, retry)
    fun onParseDiskCacheCssFailed(id: String, ms: Long, reason: String?, retry: String) = report("disk parse failed", id, ms, reason, retry)
    fun onLoadNetworkCssSuccess(id: String, ms: Long, retry: String) = report("network load ok", id, ms, null, retry)
    /**
     * Takes no retry argument, so this event's log line always carries a null retry.
     */
    fun onLoadNetworkCssFailed(id: String, ms: Long, reason: String?) = report("network load failed", id, ms, reason, null)
    fun onParseNetworkCssSuccess(id: String, ms: Long, retry: String) = report("network parse ok", id, ms, null, retry)
    fun onParseNetworkCssFailed(id: String, ms: Long, reason: String?, retry: String) = report("network parse failed", id, ms, reason, retry)

    /**
     * Every event goes out in the same field order, so log lines from different sources can be
     * compared field by field.
     */
    private fun report(event: String, id: String, ms: Long, reason: String?, retry: String?) {
        UILog.d(TAG, event, " id=", id, " ms=", ms, " reason=", reason, " retry=", retry)
    }
}

package com.velreren.qyui.res

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches a resource over HTTP from its url and keeps the bytes on disk under cacheDir, as
 * "<id>" with its version in "<id>.version".
 */
abstract class AbsResRequest<T>(private val cacheDir: File) : IResRequest<T> {

    @Volatile
    private var connection: HttpURLConnection? = null

    override fun request(res: Res<T>): ByteArray? {
        val conn = URL(res.url ?: return null).openConnection() as HttpURLConnection
        connection = conn
        try {
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP " + conn.responseCode + " from " + res.url)
            }
            return conn.inputStream.use { it.readBytes() }
        } finally {
            conn.disconnect()
            connection = null
        }
    }

    override fun cancel() {
        connection?.disconnect()
    }

    override fun saveResult(res: Res<T>, bytes: ByteArray) {
        cacheDir.mkdirs()
        val tmp = File(cacheDir, res.id + ".tmp")
        tmp.writeBytes(bytes)
        tmp.renameTo(dataFile(res))
        versionFile(res).writeText(res.resVersion.version)
    }

    fun checkDiskCacheResult(res: Res<*>): Boolean = dataFile(res).isFile && versionFile(res).isFile

    fun getDiskCacheVersion(res: Res<*>): String? = versionFile(res).takeIf { it.isFile }?.readText()?.trim()

    /** null when the bytes can't be read; error then tells why. */
    fun getDiskCacheResult(res: Res<*>, error: Error): ByteArray? = try {
        dataFile(res).readBytes()
    } catch (e: IOException) {
        error.message = e.toString()
        null
    }

    fun clearDiasCache(res: Res<*>) {
        dataFile(res).delete()
        versionFile(res).delete()
    }

    /** The server sends whole resources here, so the bytes stand as they are. */
    open fun mergeIncrementCss(res: Res<*>, bytes: ByteArray): ByteArray? = bytes

    private fun dataFile(res: Res<*>) = File(cacheDir, res.id)

    private fun versionFile(res: Res<*>) = File(cacheDir, res.id + ".version")

    companion object {
        private const val TIMEOUT_MS = 10_000
    }
}

package com.velreren.qyui.style.theme

import com.velreren.qyui.context.UIContext
import com.velreren.qyui.res.IResFallback
import com.velreren.qyui.res.ResVersion

/** The theme built into the app: its name, its version and its JSON in assets (none: no copy). */
class ThemeFallback(val name: String, version: String, private val assetPath: String?) : IResFallback {
    override val version: ResVersion = ResVersion(version)

    override fun fallback(): ByteArray? {
        val path = assetPath ?: return null
        return UIContext.getContext()?.assets?.open(path)?.use { it.readBytes() }
    }
}

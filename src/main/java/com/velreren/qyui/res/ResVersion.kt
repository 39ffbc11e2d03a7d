/*
 * Wraps a version string so that versions are ordered through VersionUtils.compareVersion rather
 * than by text; MIN_VERSION is the version "0".
 */
package com.velreren.qyui.res

import com.velreren.qyui.utils.VersionUtils

data class ResVersion(
    val version: String
) : Comparable<ResVersion> {

    override fun compareTo(other: ResVersion): Int {
        return VersionUtils.compareVersion(this.version, other.version)
    }

    companion object {
        val MIN_VERSION = ResVersion(0.toString())
    }

    override fun toString(): String {
        return "ResVersion{" +
                "mVersion='" + version + '\'' +
                '}'
    }

}

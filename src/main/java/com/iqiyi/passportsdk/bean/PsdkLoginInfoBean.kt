/*
 * Holds one account's saved login details for the login list. Equality still compares every field,
 * but the hash comes from userId alone, so beans with the same user hash alike.
 */
package com.iqiyi.passportsdk.bean

import android.os.Build
import java.util.Objects

/**
 * @description：一人一次一机的登录信息
 */
data class PsdkLoginInfoBean(
    val userIconUrl: String = "",
    val userNickname: String = "",
    val userPhoneNum: String = "",
    val userVipLevel: String = "",
    val userId: String = "",
    var userToken: String = "",
    var addTime: Long = 0,
    var expireTime: Long = 0,
    var isUnderDelete: Boolean = false,
    var isChecked: Boolean = false
) {
    /**
     * Both branches hash only userId; userId is a non-null String, so they give the same value.
     */
    override fun hashCode(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.hashCode(this.userId)
        } else this.userId.hashCode()
    }
}

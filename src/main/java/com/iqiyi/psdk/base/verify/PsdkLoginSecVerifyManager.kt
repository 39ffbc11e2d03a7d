package com.iqiyi.psdk.base.verify

import org.json.JSONObject

/**
 * The second verification a login needs (P00950: verify this device, P00951: login refused), with
 * the data the server sent for it.
 */
object PsdkLoginSecVerifyManager {
    private var verifyBean: VerifyBean? = null

    fun isLoginVerifyCode(code: String?): Boolean {
        return "P00950" == code || "P00951" == code
    }

    fun parseData(code: String?, data: JSONObject?) {
        if (!isLoginVerifyCode(code) || data == null) {
            verifyBean = null
            return
        }
        val bean = VerifyBean()
        bean.uidEnc = data.optString("uid_enc")
        bean.phone = data.optString("phone")
        bean.token = data.optString("token")
        verifyBean = bean
    }

    fun getVerifyBean(): VerifyBean? {
        return verifyBean
    }

    fun initData(bean: VerifyBean?) {
        verifyBean = bean
    }

    class VerifyBean {
        @JvmField
        var uidEnc: String? = null

        @JvmField
        var phone: String? = null

        @JvmField
        var token: String? = null
    }
}

/*
 * Handles two login result codes raised by the per-device login check on a PBActivity. P00950
 * records the triggering user and opens the second-verification page. P00951 shows a dialog that
 * blocks login. The Boolean result tells the caller whether the code was consumed here. Every
 * action first checks that the activity is still usable.
 */
package com.iqiyi.pbui.verify

import android.view.View
import com.iqiyi.pbui.dialog.PBConfirmDialog
import com.iqiyi.psdk.base.db.PBSP
import com.iqiyi.psdk.base.font.FontUtils
import com.iqiyi.psdk.base.login.PBLoginFlow
import com.iqiyi.psdk.base.login.SimpleEndCallback
import com.iqiyi.psdk.base.utils.PBLog
import com.iqiyi.psdk.base.utils.PBPingback
import com.iqiyi.psdk.base.utils.PBSpUtil
import com.iqiyi.psdk.base.utils.PBUtils
import com.iqiyi.psdk.base.verify.PsdkLoginSecVerifyManager
import org.velreren.android.video.ui.account.R
import org.velreren.android.video.ui.account.base.PBActivity

/**
 * 一人一次一机登录界面-二次校验
 */
class PsdkLoginSecondVerify {
    private val activity: PBActivity

    constructor(activity: PBActivity) {
        this.activity = activity
    }

    @JvmOverloads
    fun handleSecondLoginCode(code: String?, failMsg: String?, callback: SimpleEndCallback? = null): Boolean {
        // Returning false on an unusable activity leaves the caller to handle the code itself.
        if (!PBUtils.isActivityAvailable(activity)) {
            return false
        }
        // 需要二次校验的场景
        if ("P00950" == code) {
            // In elder mode the code is not consumed, so the caller's normal failure handling
            // runs.
            if (FontUtils.isElderModel()) {
                return false
            }
            // The user info is cached before the page opens, so the record exists once the
            // verification page is showing.
            saveVerifyInfoByUid()
            jumpToSecVerifyPage()
            return true
        }
        // 禁止登录的场景
        if ("P00951" == code) {
            PBPingback.show("viplgctrl_fbd")
            // The left button only closes the dialog. The right button runs the caller's callback
            // when one is given, and otherwise opens the account-switch page.
            PBConfirmDialog.showWithRightGreenBtn(activity, "", failMsg,
                activity.getString(R.string.psdk_btn_cancel), View.OnClickListener { },
                activity.getString(R.string.psdk_account_primarydevice_chg_account), View.OnClickListener {
                    if (callback != null) {
                        callback.onEnd()
                    } else {
                        changeAccount()
                    }
                }, "")
            return true
        }
        // Any other code, including null, is left to the caller.
        return false
    }

    private fun jumpToSecVerifyPage() {
        if (!PBUtils.isActivityAvailable(activity)) {
            return
        }
        val flow = PBLoginFlow.get()
        // 点击顶部取消按钮，登录流程不中断
        flow.setCallCancel(false)
        activity.jumpToPageId(6105, true, false, null)
    }

    private fun changeAccount() {
        if (!PBUtils.isActivityAvailable(activity)) {
            return
        }
        activity.jumpToPageId(6104, true, false, null)
    }

    /**
     * 缓存触发二次校验的用户信息
     */
    private fun saveVerifyInfoByUid() {
        // The stored value has the form "uidEnc,millis". If getVerifyBean() returns null, the
        // append writes the text "null" in its place.
        val s = StringBuilder()
        s.append(PsdkLoginSecVerifyManager.getVerifyBean()?.uidEnc)
            .append(",")
            .append(System.currentTimeMillis())
        PBLog.d("PsdkLoginSecondVerify", s.toString())
        PBSP.saveKeyValue("TRIGGER_SECOND_VERIFY_USER_INFO",
            s.toString(), PBSpUtil.SP_NAME)
    }
}

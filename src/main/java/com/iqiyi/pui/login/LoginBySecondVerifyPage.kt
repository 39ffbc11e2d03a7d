/*
 * Shows a second login check screen with five ways to continue: upstream SMS, a scan from the main
 * device, WeChat, QQ, or switching to another login. onViewCreated builds the views, wires their
 * clicks to onClick, and reports a show event for rpage. Every option except switching login first
 * needs the protocol checkbox to be checked; if it is not, a bubble appears at the checkbox and
 * nothing else happens. The SMS and scan options read the phone number from
 * PsdkLoginSecVerifyManager's verify bean before jumping pages. onDestroy releases owvView and
 * passes null to the manager's initData.
 */
package com.iqiyi.pui.login

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.iqiyi.passportsdk.utils.PToast
import com.iqiyi.passportsdk.utils.PassportPingback
import com.iqiyi.pbui.util.PBUIHelper
import com.iqiyi.psdk.base.verify.PsdkLoginSecVerifyManager
import com.iqiyi.pui.base.AccountBaseUIPage

import org.velreren.android.video.ui.account.R
import org.velreren.android.video.ui.account.base.PUIPageActivity
import org.velreren.android.video.ui.account.lite.LiteAccountActivity

import psdk.v.OWV
import psdk.v.PCheckBox

/**
 * 登录二次验证页面
 */
class LoginBySecondVerifyPage : AccountBaseUIPage(), View.OnClickListener {

    companion object {
        private const val TAG = "LoginBySecondVerifyPage: "
        val currentClass: Class<LoginBySecondVerifyPage> = LoginBySecondVerifyPage::class.java;
    }

    override fun getContentLayoutId(): Int {
        return R.layout.psdk_layout_second_verify
    }

    /**
     * Built on first access from mActivity. initView calls showWechat on it, so it is created
     * while the view is set up, and onDestroy can release it.
     */
    private val owvView by lazy {
        OWV(mActivity as Context)
    }

    /**
     * Stays null until initView runs; selectProtocol counts a null box as unchecked.
     */
    private var pCheckBox: PCheckBox? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        includeView = view
        // Reads transformData as a Bundle only when it is one; the safe cast gives null for any
        // other type.
        getTransBundle()
        initView(view)
        PassportPingback.show(rpage);
    }

    private fun getTransBundle() {
        val bundle = mActivity?.transformData as? Bundle
    }

    private fun initView(view: View) {

        val tvSendUpSms = view.findViewById<TextView>(R.id.psdk_tv_send_up_sms)
        tvSendUpSms.setOnClickListener(this)

        val tvMainDeviceScan = view.findViewById<TextView>(R.id.psdk_tv_main_device_scan)
        tvMainDeviceScan.setOnClickListener(this)

        val ivWechatLogin = view.findViewById<ImageView>(R.id.psdk_iv_login_wechat)
        // The icon gets a click listener only when it is shown, so a hidden icon never reaches
        // onClickWechat.
        if (owvView.showWechat()) {
            ivWechatLogin.visibility = View.VISIBLE
            ivWechatLogin.setOnClickListener(this)
        } else {
            ivWechatLogin.visibility = View.GONE
        }

        val ivQQLogin = view.findViewById<ImageView>(R.id.psdk_iv_login_qq)
        if (owvView.showQQ()) {
            ivQQLogin.visibility = View.VISIBLE
            ivQQLogin.setOnClickListener(this)
        } else {
            ivQQLogin.visibility = View.GONE
        }

        val tvChangeOtherLogin = view.findViewById<TextView>(R.id.psdk_tv_change_other_login)
        tvChangeOtherLogin.setOnClickListener(this)

        //协议
        val tvProtocol = view.findViewById<TextView>(R.id.psdk_tv_protocol)
        // The non-null cast needs mActivity to be set here, or it throws.
        PBUIHelper.buildDefaultProtocolText(mActivity as Activity, tvProtocol)
        pCheckBox = view.findViewById<PCheckBox>(R.id.psdk_cb_protocol_info)
    }

    /**
     * Picks the handler by view id; a null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.psdk_tv_send_up_sms -> {
                jumpToUpSmsPage()
            }
            R.id.psdk_tv_main_device_scan -> {
                jumpToMainDeviceScanPage()
            }
            R.id.psdk_iv_login_wechat -> {
                onClickWechat()
            }
            R.id.psdk_iv_login_qq -> {
                onClickQQ()
            }
            R.id.psdk_tv_change_other_login -> {
                changeOtherLogin()
            }
            else -> {
            }
        }
    }

    /**
     * Skips the protocol check, opens LiteAccountActivity with argument 1, then finishes the
     * current activity.
     */
    private fun changeOtherLogin() {
        PassportPingback.block("viplgctrl_lg", rpage)
        LiteAccountActivity.show(mActivity, 1)
        mActivity?.finish()
    }

    private fun onClickQQ() {
        if (!selectProtocol()) {
            PToast.showBubble(mActivity as Activity, pCheckBox, R.string.psdk_not_select_protocol_info)
            return
        }
        PassportPingback.block("viplgctrl_qqclick", rpage)
        // The flag is set on owvView before the QQ login starts, as in onClickWechat.
        owvView.setFromConLoginVerify(true)
        owvView.doQQLogin(mActivity as Activity?)
    }

    private fun onClickWechat() {
        if (!selectProtocol()) {
            PToast.showBubble(mActivity as Activity, pCheckBox, R.string.psdk_not_select_protocol_info)
            return
        }
        PassportPingback.block("viplgctrl_wxclick", rpage)
        owvView.setFromConLoginVerify(true)
        owvView.doWeixinLogin(mActivity as Activity, false)
    }

    /**
     * 跳转到主设备页面
     */
    private fun jumpToMainDeviceScanPage() {
        if (!selectProtocol()) {
            PToast.showBubble(mActivity as Activity, pCheckBox, R.string.psdk_not_select_protocol_info)
            return
        }

        PassportPingback.block("viplgctrl_qrclick", rpage)
        val bundle = Bundle()
        // Same bundle as in jumpToUpSmsPage; the two jumps differ only by the page id passed to
        // jumpToPageId.
        bundle.putInt("psdk_key_page_from", getPageNum())
        bundle.putInt("page_action_vcode", 4)
        val verifyBean = PsdkLoginSecVerifyManager.getVerifyBean()
        // With no verify bean, phone is null and the bundle stores a null string.
        bundle.putString("phoneNumber", verifyBean?.phone)
        mActivity?.jumpToPageId(6100, false, false, bundle)
    }

    private fun jumpToUpSmsPage() {
        if (!selectProtocol()) {
            PToast.showBubble(mActivity as Activity, pCheckBox, R.string.psdk_not_select_protocol_info)
            return
        }

        PassportPingback.block("viplgctrl_upsmsclick", rpage)
        val bundle = Bundle()
        bundle.putInt("psdk_key_page_from", getPageNum())
        bundle.putInt("page_action_vcode", 4)
        val verifyBean = PsdkLoginSecVerifyManager.getVerifyBean()
        bundle.putString("phoneNumber", verifyBean?.phone)
        mActivity?.jumpToPageId(6103, false, false, bundle)
    }

    override fun onDestroy() {
        super.onDestroy()
        owvView.release()
        // Clears the shared verify data that both jump methods read the phone number from.
        PsdkLoginSecVerifyManager.initData(null)
    }


    override fun getPageTag(): String {
        return TAG
    }

    private fun getPageNum(): Int {
        return 61;
    }

    override fun getRpage(): String {
        return "viplgctrl";
    }


    private fun selectProtocol(): Boolean {
        // Unchecked and missing boxes both return false, which blocks every option that checks the
        // protocol.
        return pCheckBox?.isChecked ?: false
    }
}

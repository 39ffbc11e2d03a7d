/*
 * Runs a no-verification login screen for accounts whose saved tokens are kept by
 * NoValidateUserManager. onCreateContentView inflates a layout and initView wires everything up:
 * the protocol checkbox, the submit button, the other-login entry, and either a single-account
 * view or a list of accounts. Submit reads the protocol flag from PBLoginFlow; if it is set,
 * loginByToken trades the chosen account's token for an auth cookie, and updateUserInfo then logs
 * in with that cookie. loginBean, userList and adapter are shared between setup and submit. A
 * rejected token or cookie removes that account from the saved list and switches to the default
 * login; network errors leave both the account and the page in place.
 */
package com.iqiyi.pui.lite

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.iqiyi.passportsdk.PassportApi
import com.iqiyi.passportsdk.bean.PsdkLoginInfoBean
import com.iqiyi.passportsdk.register.INetReqCallback
import com.iqiyi.passportsdk.register.RequestCallback
import com.iqiyi.passportsdk.utils.NoValidateUserManager
import com.iqiyi.passportsdk.utils.PToast
import com.iqiyi.pbui.util.PBUIHelper
import com.iqiyi.pbui.verify.PsdkLoginSecondVerify
import com.iqiyi.psdk.base.db.PBSP
import com.iqiyi.psdk.base.login.PBLoginFlow
import com.iqiyi.psdk.base.utils.PBLoginStatistics
import com.iqiyi.psdk.base.utils.PBPingback
import com.iqiyi.psdk.base.utils.PBSpUtil
import com.iqiyi.psdk.base.utils.PBUserBehavior
import com.iqiyi.psdk.base.utils.PBUtils
import com.iqiyi.pui.adapter.NoValidateInfoAdapter
import com.iqiyi.pui.dialog.ConfirmDialog
import org.velreren.android.video.ui.account.R
import org.velreren.android.video.ui.account.base.PBActivity
import org.velreren.android.video.ui.account.lite.LiteAccountActivity
import org.velreren.basecore.imageloader.AbstractImageLoader
import org.velreren.basecore.imageloader.BitmapUtil
import org.velreren.basecore.imageloader.ImageLoader
import org.velreren.basecore.widget.QiyiDraweeView
import psdk.v.PB
import psdk.v.PCheckBox
import psdk.v.PDV
import psdk.v.PLL
import psdk.v.PTV

class LiteNoValidateLoginUI() : LiteBaseFragment() {
    private var mContentView: View? = null
    private var checkBoxPll: PLL? = null
    private var checkBox: PCheckBox? = null
    private var protocolLayout: PLL? = null
    private var tvProtocol: TextView? = null
    private var userInfoRecycler: RecyclerView? = null
    /**
     * Read once in initView; its size alone decides between the single-account view and the list.
     */
    private var userList: MutableList<PsdkLoginInfoBean>? = null
    private var adapter: NoValidateInfoAdapter? = null
    /**
     * The account to log in with. In single mode it is taken from the first list entry during
     * setup; in list mode it is overwritten with the adapter's current selection at submit time.
     */
    private var loginBean: PsdkLoginInfoBean? = null
    private var tvName: TextView? = null
    private var ivIcon: PDV? = null
    private var userOneNameLayout: PLL? = null
    private var otherLoginView: LiteOtherLoginView? = null
    private var userVipLevelLogoIv: QiyiDraweeView? = null

    override fun showLoading() {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_login))
    }

    override fun dismissLoading() {
        mActivity.dismissLoadingBar()
    }

    override fun getCheckBox(): PCheckBox? {
        return checkBox
    }

    override fun getProtocolLayout(): PLL? {
        return protocolLayout
    }


    /**
     * initView runs before the show pingback and before createContentView wraps the inflated view.
     */
    override fun onCreateContentView(savedInstanceState: Bundle?): View {
        mContentView = getContentView()
        mContentView?.run {
            initView(this)
        }
        PBPingback.showL(RPAGE)
        return createContentView(mContentView)
    }


    override fun onBackKeyEvent() {
        PBLoginStatistics.sendLoginCancelPingbackNew(RPAGE)
        PBPingback.click("quick_login_close", "Passport", RPAGE)
        finishActivity()
    }

    private fun getContentView(): View {
        // Centered (landscape-style) hosts get the _land layout; both layouts must contain every
        // id that initView looks up.
        return if (mActivity.isCenterView()) {
            View.inflate(mActivity, R.layout.psdk_lite_login_no_validate_land, null)
        } else {
            View.inflate(mActivity, R.layout.psdk_lite_login_no_validate, null)
        }
    }

    private fun initView(containerView: View) {
        checkBox = containerView.findViewById<PCheckBox>(R.id.psdk_cb_protocol_info)
        checkBox?.setRPage(RPAGE)
        checkBoxPll = containerView.findViewById(R.id.psdk_icon_select_check_box_pll)
        // The flag is mirrored into PBLoginFlow because the submit handler reads it from there,
        // not from the checkbox.
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            PBLoginFlow.get().setSelectProtocol(isChecked)
        }
        checkBoxPll?.setOnClickListener {
            // If checkBox is null the safe-call assignment does nothing, so the fallback true
            // never toggles anything.
            checkBox?.isChecked = !(checkBox?.isChecked ?: true)
        }
        protocolLayout = containerView.findViewById(R.id.psdk_select_protocol_layout_pll)
        userInfoRecycler = containerView.findViewById(R.id.switch_account_recycle)
        userOneNameLayout = containerView.findViewById(R.id.ll_name_layout)
        if (mActivity != null) {
            (mActivity as LiteAccountActivity).resetProtocol()
        }
        // Runs after resetProtocol and copies PBLoginFlow's flag into the checkbox, so the box
        // shows the state after the reset.
        initCheckBox()
        tvProtocol = containerView.findViewById(R.id.psdk_tv_protocol)
        PBUIHelper.buildDefaultProtocolText(mActivity, tvProtocol)
        //初始化一键登录相关
        tvName = containerView.findViewById(R.id.tv_user_name)
        ivIcon = containerView.findViewById(R.id.iv_icon_logo)

        containerView.findViewById<PB>(R.id.tv_submit).setOnClickListener {
            initSelectProtocolInfo()
            PBPingback.click("quick_login_click", "Passport", RPAGE)
            val loginFlow = PBLoginFlow.get()
            // With the flag off, nothing is sent; the dialog offers to accept the terms and then
            // log in.
            if (loginFlow.isSelectProtocol()) {
                doNoValidateLogin()
            } else {
                showProtocolDialog()
            }
        }

        // With the new third-party style, tv_other is made INVISIBLE, so it keeps its space but is
        // not seen. Its click listener below is still attached in both branches.
        if (PBUIHelper.isThirdLoginTypeNew()) {
            otherLoginView = containerView.findViewById(R.id.lite_other_login_way_view)
            otherLoginView?.setType(this, mPresenter, RPAGE)
            otherLoginView?.setVisibility(View.VISIBLE)
            containerView.findViewById<PTV>(R.id.tv_other).visibility = View.INVISIBLE
        } else {
            containerView.findViewById<LiteOtherLoginView>(R.id.lite_other_login_way_view).visibility = View.GONE
            containerView.findViewById<PTV>(R.id.tv_other).visibility = View.VISIBLE
        }
        containerView.findViewById<PTV>(R.id.tv_other).setOnClickListener {
            initSelectProtocolInfo()
            otherLogin()
            PBPingback.click("quick_login_other", "Passport", RPAGE)
        }
        userVipLevelLogoIv = containerView.findViewById(R.id.psdk_show_vip_level)
        userList = getInfoList()
        // Only a size of exactly 1 counts as single. An empty list also takes the list path, shows
        // no rows and leaves loginBean null, so submit would send empty token and uid strings.
        if (onlyOneInfo()) {
            setUserInfoView(true)
            initOneInfoView()
        } else {
            setUserInfoView(false)
            initRecyclerView()
        }
    }

    private fun showProtocolDialog() {
        val protocol = mActivity?.getString(R.string.psdk_default_protocol)
        ConfirmDialog.showProtocolDialog(mActivity, protocol,
                View.OnClickListener {
                    // This listener does not log in: it shows a bubble at the checkbox, logs the
                    // block and shakes the protocol layout.
                    PToast.showBubble(mActivity, checkBox, R.string.psdk_not_select_protocol_info
                    )
                    PBPingback.showBlock(RPAGE, "pssdkhf-xy")
                    PBUIHelper.protocolShakeAnimator(protocolLayout)
                },
                View.OnClickListener {
                    // Checking the box also sets PBLoginFlow's flag through the change listener
                    // before login starts.
                    checkBox?.isChecked = true
                    doNoValidateLogin()
                }, RPAGE, R.string.psdk_lite_login_protocol_dialog_agree)
    }

    private fun initCheckBox() {
        if (checkBox == null) return
        val loginFlow = PBLoginFlow.get()
        checkBox?.isChecked = loginFlow.isSelectProtocol()
    }

    private fun doNoValidateLogin() {
        // In list mode, a null adapter leaves loginBean with whatever value it already had.
        if (!onlyOneInfo()) {
            if (adapter != null) {
                loginBean = adapter?.getCurrentInfo()
            }
        }
        // A null token or uid is replaced with an empty string rather than blocking the request.
        loginByToken(loginBean?.userToken ?: "", loginBean?.userId ?: "")
    }

    private fun otherLogin() {
        if (mActivity != null) {
            (mActivity as LiteAccountActivity).jumpToDefaultLogin(false)
        }
    }

    /**
     * Differs from otherLogin only in passing true to jumpToDefaultLogin.
     */
    fun smsOrMobileLogin() {
        if (mActivity != null) {
            (mActivity as LiteAccountActivity).jumpToDefaultLogin(true)
        }
    }

    private fun initOneInfoView() {
        userInfoRecycler?.visibility = View.GONE
        // Called only when onlyOneInfo() is true, so index 0 exists.
        loginBean = userList?.get(0)
        // A missing bean leaves the avatar, name and VIP views as inflated.
        if (loginBean == null) return
        if (!PBUtils.isEmpty(loginBean?.userIconUrl)) {
            setHeaderIcon(ivIcon, loginBean?.userIconUrl)
        }
        tvName?.text = loginBean?.userNickname
        // The level only controls visibility; the icon URL is PBSpUtil's default VIP icon, not one
        // taken from the bean.
        if (!PBUtils.isEmpty(loginBean?.userVipLevel)) {
            val vipLevelIconUrl = PBSpUtil.getDefaultVipLevelIcon()
            userVipLevelLogoIv?.visibility = View.VISIBLE
            userVipLevelLogoIv?.setImageURI(vipLevelIconUrl)
        } else {
            userVipLevelLogoIv?.visibility = View.GONE
        }
    }

    /**
     * 多账号列表
     */
    private fun initRecyclerView() {
        adapter = NoValidateInfoAdapter(mActivity)
        userInfoRecycler?.layoutManager = LinearLayoutManager(mActivity)
        userInfoRecycler?.overScrollMode = View.OVER_SCROLL_NEVER
        userInfoRecycler?.adapter = adapter
        // The adapter owns the list rows and the current selection that doNoValidateLogin reads
        // later.
        adapter?.addLoginInfoList(userList)
        PBPingback.showBlock(RPAGE, "quick_login-more")
    }

    private fun setUserInfoView(oneInfo: Boolean) {
        userInfoRecycler?.visibility = if (oneInfo) View.GONE else View.VISIBLE
        ivIcon?.visibility = if (oneInfo) View.VISIBLE else View.GONE
        userOneNameLayout?.visibility = if (oneInfo) View.VISIBLE else View.GONE
    }

    private fun getInfoList(): MutableList<PsdkLoginInfoBean> {
        return NoValidateUserManager.getUserData()
    }

    private fun loginByToken(optKey: String, uid: String) {
        // When offline it returns before any start pingback or loading bar, so nothing needs
        // dismissing.
        if (!PBUtils.isNetworkAvailable(com.iqiyi.psdk.base.PB.app())) {
            PToast.toast(mActivity, R.string.psdk_net_err)
            return
        }
        PBLoginStatistics.sendLoginStartPingbackNew("NO_VERIFY", "pnoverify")
        showLoading()
        PassportApi.loginBySwitchToken(optKey,
                object : INetReqCallback<String> {
                    // The loading bar stays up here; updateUserInfo's callbacks dismiss it.
                    override fun onSuccess(authcookie: String?) {
                        updateUserInfo(authcookie, uid)
                    }

                    override fun onFailed(code: String?, failReason: String?) {
                        dismissLoading()
                        // Only P00950 goes to second verification. If that handler accepts it, the
                        // method returns without a toast, and the account stays saved.
                        if ("P00950" == code) {
                            if (PsdkLoginSecondVerify((mActivity as PBActivity)).handleSecondLoginCode(code, failReason, null)) {
                                return
                            }
                        }
                        PToast.toast(mActivity, R.string.psdk_no_validate_login_fail)
                        // Any other failure drops the saved account for this uid so it is not
                        // offered again, then opens the default login.
                        clearLastLoginInfo()
                        NoValidateUserManager.removeInfoByUid(uid)
                        PBLoginStatistics.sendLoginFailedPingbackNew("NO_VERIFY")
                        otherLogin()
                    }

                    override fun onNetworkError(e: Throwable?) {
                        // A network error keeps the saved account and stays on this page so the
                        // user can retry.
                        dismissLoading()
                        PBLoginStatistics.sendLoginFailedPingbackNew("NO_VERIFY")
                        PToast.toast(mActivity, R.string.psdk_net_err)
                    }
                })
    }

    fun updateUserInfo(authCookie: String?, uid: String?) {
        // An empty cookie is treated as a failure but does not remove the saved account.
        if (PBUtils.isEmpty(authCookie)) {
            mActivity.dismissLoadingBar()
            otherLogin()
            PBLoginStatistics.sendLoginFailedPingbackNew("NO_VERIFY")
            return
        }
        com.iqiyi.psdk.base.PB.loginByAuth(authCookie, object : RequestCallback {
            override fun onSuccess() {
                // If the fragment is no longer attached, the success is ignored: no toast, no
                // pingbacks and no doLogicAfterLoginSuccess. The loading bar is not dismissed on
                // that path either.
                if (!isAdded) {
                    return
                }
                PToast.toast(mActivity, R.string.psdk_login_success)
                PBPingback.show("quick_login_suc")
                dismissLoading()
                clearLastLoginInfo()
                PBLoginStatistics.sendLoginSuccessPingbackNew("NO_VERIFY")
                // Records this screen as the last login method under the literal key
                // LiteNoValidateLoginUI.
                PBUserBehavior.setLastLoginWay("LiteNoValidateLoginUI")
                doLogicAfterLoginSuccess()
            }

            override fun onFailed(code: String?, reason: String?) {
                dismissLoading()
                PToast.toast(mActivity, R.string.psdk_no_validate_login_fail)
                clearLastLoginInfo()
                NoValidateUserManager.removeInfoByUid(uid)
                otherLogin()
                PBLoginStatistics.sendLoginFailedPingbackNew("NO_VERIFY")
            }

            override fun onNetworkError() {
                dismissLoading()
                PToast.toast(mActivity, R.string.psdk_net_err)
                PBLoginStatistics.sendLoginFailedPingbackNew("NO_VERIFY")
            }
        })
    }


    fun clearLastLoginInfo() {
        // Reads the last logged-out uid from the shared prefs file. It then clears that user's
        // saved info and sets its checked flag to "0" in the prefs file named for that uid.
        val uid = PBSP.getValue("LOGOUT_UID_LAST_SAVE", "", PBSpUtil.SP_NAME)
        PBSP.saveKeyValue("LOGOUT_USER_INFO_LAST_SAVE", "", PBSpUtil.getSpNameUserId(uid))
        PBSP.saveKeyValue("LOGOUT_LAST_SAVE_CHECKED", "0", PBSpUtil.getSpNameUserId(uid))
    }

    /**
     * Only logs the close click; unlike onBackKeyEvent it sends no cancel pingback and does not
     * finish the activity.
     */
    override fun onClickTopFinishBtn() {
        PBPingback.click("quick_login_close", "Passport", RPAGE)
    }


    private fun setHeaderIcon(headerIcon: QiyiDraweeView?, url: String?) {
        if (headerIcon == null || PBUtils.isEmpty(url) || mActivity == null) {
            return
        }
        ImageLoader.loadImage(mActivity, url, object : AbstractImageLoader.ImageListener {
            override fun onSuccessResponse(bitmap: Bitmap, url: String) {
                // On success the avatar is shown as a round bitmap.
                headerIcon.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap))
            }

            override fun onErrorResponse(errorCode: Int) {
                // The fallback always goes to ivIcon, not to the headerIcon that was passed in;
                // the two are the same only when the caller passes ivIcon.
                setDefaultIcon()
            }
        })
    }

    private fun setDefaultIcon() {
        ivIcon?.setImageResource(R.drawable.psdk_icon_interflow)
    }


    private fun onlyOneInfo(): Boolean {
        return userList?.size == 1
    }

    companion object {
        const val TAG = "LiteNoValidateLoginUI"
        /**
         * Used as the page id for every pingback here and is handed to the checkbox and the
         * other-login view.
         */
        const val RPAGE = "quick_login"

        @JvmStatic
        fun show(activity: LiteAccountActivity) {
            // Each call creates a new fragment and shows it under TAG.
            LiteNoValidateLoginUI().let {
                it.show(activity, TAG)
            }
        }
    }
}

/*
 * Lists saved login accounts so the user can switch between them, remove some, or add another.
 * Outside delete mode, a trailing "add account" row appears when there are fewer than three
 * accounts. In delete mode, rows show checkboxes, and checked beans are collected in a set whose
 * size is reported to the presenter after each change. Deleting removes the selected beans from
 * the list, hands the remaining list to the presenter to cache, asks it to drop each removed
 * token, and then clears the set.
 */
package com.iqiyi.pui.account.change

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.iqiyi.passportsdk.PassportUtil
import com.iqiyi.passportsdk.bean.PsdkLoginInfoBean
import com.iqiyi.passportsdk.utils.PToast
import com.iqiyi.passportsdk.utils.PsdkUtils
import com.iqiyi.psdk.base.PBUtil
import com.iqiyi.psdk.base.utils.PBSpUtil
import com.iqiyi.pui.account.PsdkNewAccountActivity
import com.iqiyi.pui.account.change.mvp.PSdkSwitchContract
import com.iqiyi.pui.account.change.viewholder.SwitchBaseViewHolder
import org.velreren.android.video.ui.account.R
import org.velreren.basecore.widget.QiyiDraweeView

/**
 * dataList is changed in place by updateDataList and delSelectedLoginInfo, so the list object the
 * caller passed in changes too.
 */
class SwitchListAdapter(private val newAccountActivity: PsdkNewAccountActivity?, val dataList: MutableList<PsdkLoginInfoBean>,
                        private val presenter: PSdkSwitchContract.IPresenter) : RecyclerView.Adapter<SwitchBaseViewHolder>() {

    companion object {
        const val TAG = "SwitchListAdapter: "
        const val TYPE_LOGIN_USER: Int = 1
        const val TYPE_LOGIN_DEFAULT: Int = 2
    }

    /**
     * When true, the add row is hidden and every row is an account row that can show a checkbox.
     */
    private var isDeleteState: Boolean = false

    // 记录被选中的类
    private val underDeleteBookInfo = HashSet<PsdkLoginInfoBean>()

    /**
     * Taken at construction and refreshed in updateDataList; the row with this id cannot be
     * selected, deleted or switched to.
     */
    private var currentUserId: String = PassportUtil.getUserId()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchBaseViewHolder {
        val holder: SwitchBaseViewHolder
        if (viewType == TYPE_LOGIN_USER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.psdk_item_switch_account, parent, false)
            holder = LoginUserViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.psdk_item_add_other_account, parent, false)
            holder = AddAccountViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: SwitchBaseViewHolder, position: Int) {
        if (holder is LoginUserViewHolder) {
            holder.bindData(dataList[position], position)
        } else {
            // The add row shows no account data, so it gets an empty bean.
            holder.bindData(PsdkLoginInfoBean(), position)
        }
    }

    override fun getItemCount(): Int {
        // With 2 accounts outside delete mode this gives 3 rows, the last being the add row; with
        // 3 accounts it gives 3 rows and no add row.
        return if (!isDeleteState && !isExceedMaxNum()) dataList.size + 1 else dataList.size
    }


    private fun isExceedMaxNum(): Boolean {
        return dataList.size >= 3
    }

    override fun getItemViewType(position: Int): Int {
        return if (isDeleteState) {
            TYPE_LOGIN_USER
        } else {
            // Position dataList.size is the trailing add row, which getItemCount only includes
            // below three accounts.
            if (dataList.size == position) TYPE_LOGIN_DEFAULT else TYPE_LOGIN_USER
        }
    }

    /**
     * 显示选择框布局
     */
    fun showSelectLayout(isShow: Boolean) {
        // Returning early keeps existing checks intact when the mode does not actually change.
        if (isDeleteState == isShow) return

        isDeleteState = isShow
        for (infoBean in dataList) {
            infoBean.isUnderDelete = isDeleteState
            infoBean.isChecked = false
        }
        // Leaving delete mode drops every selection and reports zero selected.
        if (!isDeleteState) {
            underDeleteBookInfo.clear()
            notifySelectNumChange()
        }
        notifyDataSetChanged()
    }

    /**
     *  点击全选
     */
    fun onSelectedAll(isSelectedAll: Boolean) {
        // Every bean's flag is set, but the current user is never added to the selection set, and
        // binding shows that row unchecked.
        for (infoBean in dataList) infoBean.isChecked = isSelectedAll
        notifyDataSetChanged()
        if (isSelectedAll) {
            for (phoneBookInfo in dataList) {
                if (phoneBookInfo.userId != currentUserId) {
                    underDeleteBookInfo.add(phoneBookInfo)
                }
            }
        } else {
            underDeleteBookInfo.clear()
        }
        notifySelectNumChange()
    }

    /**
     * 删除当前除了登录用户都删除
     */
    fun delAllOtherLoginInfo() {
        for (phoneBookInfo in dataList) {
            if (phoneBookInfo.userId != currentUserId) {
                underDeleteBookInfo.add(phoneBookInfo)
            }
        }
        // Selects every account except the current one, then deletes through the same path as a
        // manual selection.
        delSelectedLoginInfo()
    }

    fun getToDelDataSize(): Int {
        return underDeleteBookInfo.size
    }

    /**
     * 删除选中的
     */
    fun delSelectedLoginInfo() {
        // notifyRemoteToDelete iterates underDeleteBookInfo, so the clear must come after it or no
        // tokens would be passed on. The top-right action is hidden once one or no accounts
        // remain.
        isDeleteState = false
        dataList.removeAll(underDeleteBookInfo)
        notifyDataSetChanged()
        newAccountActivity?.topRightTv?.visibility = if (dataList.size <= 1) View.GONE else View.VISIBLE
        presenter.updateCacheLoginInfo(dataList)
        notifyRemoteToDelete()
        underDeleteBookInfo.clear()
    }

    private fun notifyRemoteToDelete() {
        for (loginInfo in underDeleteBookInfo) {
            presenter.deleteOldOptKey(loginInfo.userToken)
        }
        // The toast is shown once per deletion, even when nothing was selected.
        PToast.toast(newAccountActivity, R.string.psdk_delete_success)
    }

    fun switchLoginByToken(bean: PsdkLoginInfoBean) {
        presenter.switchLogin(bean.userToken)
    }

    fun openLiteLoginPage() {
        presenter.openLoginPageForAdd()
    }

    fun updateDataList(newDataList: MutableList<PsdkLoginInfoBean>) {
        dataList.clear()
        dataList.addAll(newDataList)
        currentUserId = PBUtil.getUserId()
        notifyDataSetChanged()
    }

    private fun canDeleteTotalSize(): Int {
        // Every account except the current user's can be deleted, so 3 accounts give 2.
        return dataList.size - 1
    }

    fun addDeleteUserInfo(infoBean: PsdkLoginInfoBean) {
        underDeleteBookInfo.add(infoBean)
        notifySelectNumChange()
    }

    fun removeUserInfo(infoBean: PsdkLoginInfoBean) {
        underDeleteBookInfo.remove(infoBean)
        notifySelectNumChange()
    }

    private fun notifySelectNumChange() {
        // Reports how many are selected and how many could be selected, for example 1 of 2.
        presenter.onNumChange(underDeleteBookInfo.size, canDeleteTotalSize())
    }

    // Shows one saved login account
    internal inner class LoginUserViewHolder(itemView: View) : SwitchBaseViewHolder(itemView) {

        private val userIconIv: QiyiDraweeView = itemView.findViewById(R.id.psdk_user_icon)
        private val currentUserTipsView: View = itemView.findViewById(R.id.psdk_show_little_circle)
        private val userNickNameTv: TextView = itemView.findViewById(R.id.psdk_show_nickname)
        private val userPhoneNumTv: TextView = itemView.findViewById(R.id.psdk_show_phonenum)
        private val userVipLevelLogoIv: QiyiDraweeView = itemView.findViewById(R.id.psdk_show_vip_level)
        private val currentLoginTipsTv: TextView = itemView.findViewById(R.id.psdk_show_cur_login)
        internal val checkBox: CheckBox = itemView.findViewById(R.id.psdk_switch_bottom_layout) // 底部布局
        private val maskLayoutView = itemView.findViewById<FrameLayout>(R.id.phone_book_info_mask)

        /**
         * Listeners are set again on every bind because holders are recycled across positions.
         */
        override fun bindData(bean: PsdkLoginInfoBean, position: Int) {
            val isCurrentUser = currentUserId == bean.userId
            userIconIv.setImageURI(bean.userIconUrl)
            currentUserTipsView.visibility = if (isCurrentUser) View.VISIBLE else View.GONE
            userNickNameTv.text = bean.userNickname
            userPhoneNumTv.text = bean.userPhoneNum
            if (!PsdkUtils.isEmpty(bean.userVipLevel)) {
                // The same default VIP icon is shown whenever a level is present. The nickname's
                // end margin grows to 24dp to leave room for it, and is 6dp otherwise.
                val level = PBSpUtil.getDefaultVipLevelIcon()
                userVipLevelLogoIv.visibility = View.VISIBLE
                userVipLevelLogoIv.setImageURI(level)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    (userNickNameTv.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = PsdkUtils.dip2px(24)
                }
            } else {
                userVipLevelLogoIv.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    (userNickNameTv.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = PsdkUtils.dip2px(6)
                }
            }

            currentLoginTipsTv.visibility = if (isCurrentUser) View.VISIBLE else View.GONE
            itemView.setOnClickListener {
                if (isCurrentUser) return@setOnClickListener
                // Toggling the checkbox fires its change listener below, which adds the bean to
                // the selection set or removes it.
                if (isDeleteState) {
                    val isChecked = !checkBox.isChecked
                    checkBox.isChecked = isChecked
                    dataList[position].isChecked = isChecked
                } else {
                    switchLoginByToken(bean)
                }
            }
            itemView.isEnabled = !isCurrentUser
            maskLayoutView.visibility = if (isCurrentUser && isDeleteState) View.VISIBLE else View.GONE
            // A long press outside delete mode asks the presenter to enter edit state and consumes
            // the event; inside delete mode it is not consumed.
            itemView.setOnLongClickListener {
                return@setOnLongClickListener if (!isDeleteState) {
                    presenter.onEnterEditState(true)
                    true
                } else {
                    false
                }
            }
            // This listener is attached before isChecked is assigned below, so binding itself adds
            // the bean to the selection set or removes it, keeping the set in step with the bean's
            // flag.
            checkBox.setOnCheckedChangeListener { _, isChecked: Boolean ->
                if (!isCurrentUser) {
                    if(isChecked){
                        addDeleteUserInfo(bean)
                    } else {
                        removeUserInfo(bean)
                    }
                }
            }
            if (isDeleteState) {
                // The checkbox shows only for beans marked by showSelectLayout, and the current
                // user is always shown unchecked.
                checkBox.visibility = if (bean.isUnderDelete) View.VISIBLE else View.GONE
                checkBox.isChecked = if (isCurrentUser) false else bean.isChecked
            } else {
                checkBox.visibility = View.GONE
                checkBox.isChecked = false
            }
        }
    }

    /**
     * Trailing row that opens the login page to add another account.
     */
    internal inner class AddAccountViewHolder(itemView: View) : SwitchBaseViewHolder(itemView) {

        override fun bindData(bean: PsdkLoginInfoBean, position: Int) {
            itemView.setOnClickListener { openLiteLoginPage() }
        }
    }

}

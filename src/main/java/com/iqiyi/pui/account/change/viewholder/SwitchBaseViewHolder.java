/*
 * Base of the switch-account list's rows: each subclass keeps its item view and is filled from one
 * saved login bean and its position.
 */
package com.iqiyi.pui.account.change.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.PsdkLoginInfoBean;

/**
 * A row of the switch-account list.
 */
public abstract class SwitchBaseViewHolder extends RecyclerView.ViewHolder {
    public SwitchBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(PsdkLoginInfoBean bean, int position);
}

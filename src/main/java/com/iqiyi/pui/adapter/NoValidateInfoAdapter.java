/*
 * Lists saved login accounts in a RecyclerView as radio-button rows, with exactly one row checked
 * at a time. Accounts arrive through addLoginInfoList and are appended to infos. The index current
 * is shared by row binding and getCurrentInfo. A tap on a row rewrites current and rebinds every
 * row, so only the tapped row stays checked.
 */
package com.iqiyi.pui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.PsdkLoginInfoBean;

import org.velreren.android.video.ui.account.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts of the quick login, one of them picked (the first until another is tapped).
 */
public class NoValidateInfoAdapter extends RecyclerView.Adapter<NoValidateInfoAdapter.Holder> {
    private final Context context;
    private final List<PsdkLoginInfoBean> infos = new ArrayList<>();
    /**
     * Index into infos of the checked row. It starts at 0, so the first account counts as picked
     * until a tap changes it, and it is not reset when more accounts are added.
     */
    private int current;

    public NoValidateInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces, and ignores null; passing the same list twice shows its
     * accounts twice.
     */
    public void addLoginInfoList(List<PsdkLoginInfoBean> list) {
        if (list != null) {
            infos.addAll(list);
            notifyDataSetChanged();
        }
    }

    public PsdkLoginInfoBean getCurrentInfo() {
        // The bounds check covers an empty list: with no accounts, current 0 is not below size 0,
        // so the result is null.
        return current < infos.size() ? infos.get(current) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.psdk_item_no_validate, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PsdkLoginInfoBean info = infos.get(position);
        holder.name.setText(info.getUserNickname());
        holder.check.setChecked(position == current);
        holder.itemView.setOnClickListener(v -> {
            // Takes the holder's position at click time rather than the bound position, which may
            // be stale; the full refresh then redraws every row so the previously checked radio
            // clears.
            current = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton check;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.psdk_no_validate_check);
            name = itemView.findViewById(R.id.psdk_no_validate_name);
        }
    }
}

package com.iqiyi.pui.multiAccount;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.iqiyi.passportsdk.multiaccount.IMultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;

import org.velreren.basecore.widget.dialog.AlertDialog1;

/**
 * Tells the user of the other accounts found; closing it goes on with the login as it is.
 */
public class MultiAccountDialog extends DialogFragment {
    private View.OnClickListener cancelListener;
    private MultiAccountResult result;

    public void setOnCanclClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setData(IMultiAccountContract.IPresenter presenter, MultiAccountResult result) {
        this.result = result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system recreates (after a rotation, say) has no accounts and no listener.
        if (result == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder();
        for (MultiAccountResult.MultiAccount account : result.accounts) {
            text.append(account.name).append(' ').append(account.phone).append('\n');
        }
        return new AlertDialog1.Builder(requireActivity()).setMessage(text.toString())
                .setPositiveButton(org.velreren.android.video.ui.account.R.string.psdk_btn_OK, (d, w) -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(null);
                    }
                }).create();
    }
}

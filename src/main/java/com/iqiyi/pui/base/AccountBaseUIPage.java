/*
 * Base fragment for full passport pages. Each subclass names its layout, and onCreateView inflates
 * it. On attach the host is kept as PUIPageActivity for subclasses to use, so attaching to any
 * other activity fails at the cast.
 */
package com.iqiyi.pui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.velreren.android.video.ui.account.base.PUIPageActivity;

/**
 * A full passport page, shown in PUIPageActivity.
 */
public abstract class AccountBaseUIPage extends Fragment {
    protected PUIPageActivity mActivity;
    protected View includeView;

    protected abstract int getContentLayoutId();

    protected String getPageTag() {
        return getClass().getSimpleName();
    }

    /**
     * Empty by default; pages such as ModifyPwdPage override it with their own page name.
     */
    protected String getRpage() {
        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PUIPageActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getContentLayoutId(), container, false);
    }
}

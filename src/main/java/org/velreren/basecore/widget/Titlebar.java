/*
 * The bar builds its three children in code, with no layout file: a logo at the start that
 * finishes the hosting Activity when tapped, a centred single-line title, and a horizontal
 * container for menu items at the end. Callers fill these through the getters. mTitleLayout points
 * at the bar itself so subclasses can reach the layout through it.
 */
package org.velreren.basecore.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A title bar: back (closes the screen), the title in the middle, menu items at the end.
 */
public class Titlebar extends RelativeLayout {
    protected TextView mTitleView;
    protected RelativeLayout mTitleLayout;
    private ImageView mLogoView;
    private LinearLayout mMenuContainer;

    public Titlebar(Context context) {
        this(context, null);
    }

    public Titlebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors chain here with null attrs and zero styles; this four-argument
     * super constructor needs API 21.
     */
    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mTitleLayout = this;
        mLogoView = new ImageView(context);
        mLogoView.setOnClickListener(v -> {
            // The context may be a wrapper rather than the Activity, and then tapping the logo
            // does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        LayoutParams logo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logo.addRule(ALIGN_PARENT_START);
        logo.addRule(CENTER_VERTICAL);
        addView(mLogoView, logo);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine();
        LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred on the whole bar, not between logo and menu, so a long title can
        // overlap them.
        title.addRule(CENTER_IN_PARENT);
        addView(mTitleView, title);
        mMenuContainer = new LinearLayout(context);
        LayoutParams menu = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        menu.addRule(ALIGN_PARENT_END);
        addView(mMenuContainer, menu);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public ImageView getLogoView() {
        return mLogoView;
    }

    public LinearLayout getmMenuContainer() {
        return mMenuContainer;
    }
}

/*
 * Builds and drives a small floating popup from a layout, themed once for night or day mode at
 * construction. Callers fill it through the setters, attach click and touch listeners, then call
 * show to anchor it to the parent's window and update to move it. showSlideGuide expands a guide
 * section by animating its width from zero to its measured width. After a pause, dismissSlideGuide
 * collapses it again and restores its layout. show and dismiss catch BadTokenException, which a
 * popup can throw when the parent's window is not attached.
 */
package org.velreren.context.back;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velreren.baselib.utils.ui.UIUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.QyContext;
import org.velreren.context.R;
import org.velreren.context.adapter.ContextProviderMgr;
import org.velreren.context.error.ErrorHandler;
import org.velreren.context.theme.ThemeUtils;

public class BackPopupWindow {

    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mContentView;
    private TextView mContentTextView, mContentTipsView;
    private ImageView mContentLogo, mClose, mSlideIv, mBackArrow;
    private LinearLayout mPopContainer, mPopupGuide;
    private TextView mSlideTv;

    private View mParent;
    /**
     * Read only once in the constructor. A theme change afterwards does not restyle an existing
     * window.
     */
    private boolean mIsAppNightMode = false;
    /**
     * Decides in setContentText which of the two text views carries the message.
     */
    private String mPkgName;

    public BackPopupWindow(View parent, String pkgName, boolean isImageLeft) {
        mContext = parent.getContext();
        mParent = parent;
        mPkgName = pkgName;
        mIsAppNightMode = ThemeUtils.isAppNightMode(QyContext.getAppContext());
        initContentView(isImageLeft);
        // Width wraps the content and height is fixed at 28dp. Non-focusable, so the underlying
        // screen keeps key input while the popup still takes touches.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(28.0F));
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
    }

    private void initContentView(boolean isImageLeft) {
        // Inflates through the context returned by ContextProviderMgr.getBaseLineContext rather
        // than the parent's raw context. The view is inflated with no root, so sizing comes from
        // the PopupWindow.
        LayoutInflater inflater = LayoutInflater.from(ContextProviderMgr.getBaseLineContext(mContext));
        mContentView = inflater.inflate(R.layout.back_popupwindow_content, null);
        mPopContainer = mContentView.findViewById(R.id.popup_container);
        mContentTextView = mContentView.findViewById(R.id.popup_content);
        mContentTipsView = mContentView.findViewById(R.id.popup_tips);
        // The layout has two logo slots. isImageLeft picks which one the logo setters drive, and
        // the other keeps whatever state the layout gives it.
        mContentLogo = mContentView.findViewById(isImageLeft ? R.id.popup_logo_before : R.id.popup_logo);
        mPopupGuide = mContentView.findViewById(R.id.popup_guide);
        // The slide guide starts hidden and appears only through showSlideGuide.
        mPopupGuide.setVisibility(View.GONE);
        mClose = mContentView.findViewById(R.id.popup_close);
        mSlideIv = mContentView.findViewById(R.id.back_pop_slide_iv);
        mSlideTv = mContentView.findViewById(R.id.back_pop_slide_tv);
        mBackArrow = mContentView.findViewById(R.id.popup_back_arrow);

        // The arrow, text colours, slide icon, close icon and container background all switch
        // together, so a new themed element needs both branches.
        if (mIsAppNightMode) {
            mBackArrow.setImageResource(R.drawable.back_pop_arrow_dark);
            mContentTextView.setTextColor(QyContext.getAppContext().getResources().getColor(R.color.back_pop_text_color_dark));
            mContentTipsView.setTextColor(QyContext.getAppContext().getResources().getColor(R.color.back_pop_text_color_dark));
            mSlideTv.setTextColor(QyContext.getAppContext().getResources().getColor(R.color.back_pop_text_color_dark));
            mSlideIv.setImageResource(R.drawable.back_pop_double_arrow_dark);
            mClose.setImageResource(R.drawable.back_pop_close_dark);
            mPopContainer.setBackgroundResource(R.drawable.back_popupwindow_bg_round_dark);

        } else {
            mBackArrow.setImageResource(R.drawable.back_pop_arrow_light);
            mContentTextView.setTextColor(QyContext.getAppContext().getResources().getColor(R.color.back_pop_text_color_light));
            mContentTipsView.setTextColor(QyContext.getAppContext().getResources().getColor(R.color.back_pop_text_color_light));
            mSlideTv.setTextColor(QyContext.getAppContext().getResources().getColor(R.color.back_pop_text_color_light));
            mSlideIv.setImageResource(R.drawable.back_pop_double_arrow_light);
            mClose.setImageResource(R.drawable.back_pop_close_light);
            mPopContainer.setBackgroundResource(R.drawable.back_popupwindow_bg_round_light);
        }

    }

    public void setContentText(String text) {
        // Empty text hides both text views, so the popup shows only its icons.
        if (TextUtils.isEmpty(text)) {
            mContentTextView.setVisibility(View.GONE);
            mContentTipsView.setVisibility(View.GONE);
        } else {
            // For one hard-coded package the message goes into the tips view and the normal
            // content view is hidden. Every other package does the reverse.
            if("com.baidu.tieba".equals(mPkgName)) {
                mContentTextView.setVisibility(View.GONE);
                mContentTipsView.setVisibility(View.VISIBLE);
                mContentTipsView.setText(text);
            }
            else {
                mContentTextView.setVisibility(View.VISIBLE);
                mContentTipsView.setVisibility(View.GONE);
                mContentTextView.setText(text);
            }
        }
    }
    public void setContentLogo(String url) {
        if (TextUtils.isEmpty(url)) {
            mContentLogo.setVisibility(View.GONE);
        } else {
            mContentLogo.setVisibility(View.VISIBLE);
            // The URL is stored as the view's tag before the view is handed to
            // ContextProviderMgr.loadImage.
            mContentLogo.setTag(url);
            ContextProviderMgr.loadImage(mContentLogo);
        }
    }

    public void setContentLogo(Drawable drawable) {
        if (drawable == null) {
            mContentLogo.setVisibility(View.GONE);
        } else {
            mContentLogo.setVisibility(View.VISIBLE);
            mContentLogo.setImageDrawable(drawable);
        }
    }

    public void setBackground(Drawable background) {
        // A null background leaves the themed one in place. This sets the root content view's
        // background, while the theme sets the inner container's, so both can be visible.
        if (background != null) {
            mContentView.setBackgroundDrawable(background);
        }
    }

    public void setCloseBtnVisibility(boolean visible) {
        // Looks up the same view held in mClose.
        mContentView.findViewById(R.id.popup_close).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        mContentView.findViewById(R.id.popup_close).setOnClickListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        mContentView.findViewById(R.id.popup_back).setOnClickListener(listener);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void show(int x, int y) {
        // A second show while already visible does nothing. Use update to move a showing popup.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            try {
                // With LEFT and BOTTOM gravity, x is measured from the left edge and y upward from
                // the bottom edge of the parent's window.
                mPopupWindow.showAtLocation(mParent, Gravity.LEFT | Gravity.BOTTOM, x, y);
            } catch (WindowManager.BadTokenException e) {
                ErrorHandler.handleError(e);
            }
        }
    }

    public void showSlideGuide() {
        mPopupGuide.setVisibility(View.VISIBLE);
        // Posted so it runs after the next layout pass, when the now visible guide has a measured
        // width to animate toward.
        mPopupGuide.post(new Runnable() {
            @Override
            public void run() {
                final int width = mPopupGuide.getWidth();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPopupGuide.getLayoutParams();
                // Collapses the guide to zero first so the expansion starts from nothing. For
                // example, a 120px guide grows 0 to 120 over 400 ms.
                lp.width = 0;
                mPopupGuide.setLayoutParams(lp);
                ValueAnimator animator = ValueAnimator.ofInt(0, width);
                animator.setDuration(400);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentValue = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams lp = (LinearLayout.LayoutParams) mPopupGuide.getLayoutParams();
                        lp.width = currentValue;
                        DebugLog.i("BackPopLayerManager", "value:" + currentValue);
                        mPopupGuide.setLayoutParams(lp);
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Keeps the fully expanded guide on screen for 2 seconds before collapsing
                        // it.
                        mPopupGuide.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissSlideGuide();
                            }
                        }, 2000);
                    }
                });

                animator.start();
            }
        });
    }


    private void dismissSlideGuide() {
        // Starts from the current width, so the collapse mirrors the earlier expansion.
        ValueAnimator animator = ValueAnimator.ofInt(mPopupGuide.getWidth(), 0);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = (LinearLayout.LayoutParams) mPopupGuide.getLayoutParams();
                lp.width = currentValue;
                mPopupGuide.setLayoutParams(lp);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mPopupGuide.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = mPopupGuide.getLayoutParams();
                // Restoring WRAP_CONTENT after hiding lets the next showSlideGuide measure the
                // guide's natural width again.
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mPopupGuide.setLayoutParams(lp);
            }
        });

        animator.start();
    }

    public void update(int x, int y) {
        if (isShowing()) {
            // Passing -1 for width and height keeps the current size, and true forces the update
            // even if nothing seems to have changed.
            mPopupWindow.update(x, y, -1, -1, true);
            // Also shifts the content view horizontally by x within the popup.
            mPopupWindow.getContentView().setTranslationX(x);
        }
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        if (mPopupWindow != null) {
            // The interceptor sees touch events on the popup window before its content views do.
            mPopupWindow.setTouchInterceptor(listener);
        }
    }

    public View getParent() {
        return mParent;
    }

    public Context getContext() {
        return mContext;
    }

    public void dismiss() {
        // Does nothing when the popup is not showing. A BadTokenException during dismissal is
        // swallowed so the caller continues.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (WindowManager.BadTokenException ex) {

            }
        }
    }
}

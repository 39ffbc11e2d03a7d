/*
 * A title bar that restyles the inherited Titlebar with colors from the shared UI bean and adds a
 * right-hand text view to its menu container. Each constructor calls init after the parent
 * constructor, so the parent's title view, title layout, logo view and menu container are looked
 * up or used only after the parent has built them. createRightTv builds and colors the right text,
 * paints the bar background and bold title, and swaps and resizes the back icon. It then appends
 * the text view to the menu. Callers reach the added view through getRightTv.
 */
package psdk.v;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.PsdkUIBean;
import com.iqiyi.passportsdk.config.PsdkUIController;
import com.iqiyi.psdk.base.font.FontUtils;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.Titlebar;

public class PSTB extends Titlebar {

    /**
     * Created in code rather than XML and exposed through getRightTv.
     */
    private TextView mRightTv;

    public PSTB(Context context) {
        super(context);
        init(context);
    }

    public PSTB(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PSTB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PSTB(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        createRightTv(context);
        // Long titles are truncated with an ellipsis at the end.
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void createRightTv(Context context) {
        mRightTv = new TextView(context);

        float fontSize = FontUtils.getDpFontSizeByKey(16f, "base_font_size_3-2");
        // The size is applied in dp to match how the font size is looked up.
        mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        PsdkUIBean uiBean = PsdkUIController.getInstance().getUIBean();
        //标题栏字体颜色统一一级字体颜色
        final int fontColorDefault = PBUtils.parseColor(uiBean.textColorLevel1);
        // All three state colors resolve to textColorLevel1, so pressed, enabled, disabled and
        // fallback states currently look the same; the state list keeps room for different colors
        // per state.
        final int fontColorDisabled = PBUtils.parseColor(uiBean.textColorLevel1);
        final int fontColorPressed = PBUtils.parseColor(uiBean.textColorLevel1);

        final int bgColor = PBUtils.parseColor(uiBean.bgColor);
        final int titleColor = PBUtils.parseColor(uiBean.textColorLevel1);
        // 对不同的点击状态设置字体不同颜色
        int[] colors = new int[]{fontColorPressed, fontColorDefault, fontColorDisabled, fontColorDefault};
        // Order matters because a ColorStateList uses the first matching state set: pressed is
        // checked before enabled, and the empty set at the end matches any state.
        int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{-android.R.attr.state_enabled};
        states[3] = new int[0];
        ColorStateList colorList = new ColorStateList(states, colors);
        mRightTv.setTextColor(colorList);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 12dp right margin, converted to pixels, keeps the text off the bar's edge.
        layoutParams.setMargins(0, 0, PBUtils.dip2px(12), 0);


        // Replaces the parent's mTitleLayout with the view found by id; if it is not found, the
        // background is left unchanged.
        mTitleLayout = findViewById(R.id.phone_title_bar);
        if (mTitleLayout != null) {
            mTitleLayout.setBackgroundColor(bgColor);
        }
        if (getTitleView() != null) {
            getTitleView().setTextColor(titleColor);
            getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            setBigSizeTextSize(getTitleView());
        }
        if (getLogoView() != null) {
            PBUtils.setImageResource(getLogoView(), R.drawable.psdk_back_42_icon_dark, R.drawable.psdk_back_42_icon);
            changeBackLogoSize(getLogoView());
        }
        // Appended as the last child of the menu container, after all styling is done.
        getmMenuContainer().addView(mRightTv, layoutParams);
    }

    public TextView getRightTv() {
        return mRightTv;
    }

    /**
     * 设置返回键的大小
     * 长辈模式下图标更大
     */
    private void changeBackLogoSize(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Example: elder mode gives a 33dp square icon, otherwise 21dp, and dip2px converts the
        // size to pixels.
        float sizeDp = FontUtils.isElderModel() ? 33 : 21;
        // The existing params object is edited in place during construction, before the first
        // layout pass reads it.
        layoutParams.height = PBUtils.dip2px(sizeDp);
        layoutParams.width = PBUtils.dip2px(sizeDp);
    }

    /**
     * 大字模式下调整标题字号
     */
    private void setBigSizeTextSize(TextView textView) {
        // Nothing changes unless big-size mode is on.
        if (textView == null || !FontUtils.isNeedBigSize()) {
            return;
        }
        if (FontUtils.isElderModel()) {
            // Elder mode uses a fixed 30dp already converted to pixels, so the PX unit keeps it
            // from being scaled twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PBUtils.dip2px(30));
        } else {
            // Outside elder mode, the big size comes from FontUtils at level 1.
            FontUtils.setBigSizeByLevel(textView, 1);
        }
    }
}

/*
 * A LinearLayout that sets its own background at construction from two XML attributes: a
 * background type and an optional corner radius. Both shorter constructors chain to the
 * three-argument one, so the attributes are read however the view is created.
 */
package psdk.v;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.iqiyi.pbui.util.PBUIHelper;

import org.velreren.android.video.ui.account.R;

/*
 * LinearLayout的自定义View，满足背景自定义
 */
public class PLL extends LinearLayout {

    public PLL(Context context) {
        this(context, null);
    }

    public PLL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PLL, defStyleAttr, 0);
        int type = ta.getInt(R.styleable.PLL_show_ll_type, 0);
        int radiusDp = ta.getDimensionPixelSize(R.styleable.PLL_show_ll_radius, 0);
        // getDimensionPixelSize returns pixels despite the radiusDp name; zero or a negative value
        // selects the variant without a radius.
        if (radiusDp <= 0) {
            PBUIHelper.showBgByType(this, type);
        } else {
            PBUIHelper.showBgByType(this, type, radiusDp);
        }

        ta.recycle();
    }
}

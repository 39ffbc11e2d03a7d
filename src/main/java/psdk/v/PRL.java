/*
 * A RelativeLayout that sets its own background at construction from a type attribute and an
 * optional corner radius. Both shorter constructors chain to the three-argument one, so the
 * attributes are always read.
 */
package psdk.v;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.iqiyi.pbui.util.PBUIHelper;

import org.velreren.android.video.ui.account.R;

/*
 * RelativeLayout的自定义View，满足背景自定义
 */
public class PRL extends RelativeLayout {

    public PRL(Context context) {
        this(context, null);
    }

    public PRL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PRL, defStyleAttr, 0);
        int type = ta.getInt(R.styleable.PRL_show_rl_type, 0);
        int radiusDp = ta.getDimensionPixelSize(R.styleable.PRL_show_rl_radius, 0);
        // The value is in pixels despite the radiusDp name; zero or a negative value uses the
        // variant without a radius.
        if (radiusDp <= 0) {
            PBUIHelper.showBgByType(this, type);
        } else {
            PBUIHelper.showBgByType(this, type, radiusDp);
        }
        ta.recycle();
    }
}

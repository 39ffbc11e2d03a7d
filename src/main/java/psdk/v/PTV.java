package psdk.v;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iqiyi.passportsdk.config.PsdkUIController;
import com.iqiyi.psdk.base.utils.PBUtils;

/**
 * Text of the passport views, in the first text colour of the passport's theme.
 */
public class PTV extends TextView {

    public PTV(Context context) {
        this(context, null);
    }

    public PTV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextColor(PBUtils.parseColor(PsdkUIController.getInstance().getUIBean().textColorLevel1));
    }
}

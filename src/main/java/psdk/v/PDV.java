/*
 * Adds nothing to QiyiDraweeView: each of its two constructors passes its arguments straight to
 * the parent's matching constructor.
 */
package psdk.v;

import android.content.Context;
import android.util.AttributeSet;

import org.velreren.basecore.widget.QiyiDraweeView;

/**
 * An avatar of the passport pages.
 */
public class PDV extends QiyiDraweeView {

    public PDV(Context context) {
        super(context);
    }

    public PDV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

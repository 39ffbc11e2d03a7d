/*
 * A TextView that centres its text and makes itself clickable; the two shorter constructors chain
 * into the three-argument one, so both settings apply however the view is built.
 */
package psdk.v;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A button of the passport pages: centred text, clickable.
 */
public class PB extends TextView {

    public PB(Context context) {
        this(context, null);
    }

    public PB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}

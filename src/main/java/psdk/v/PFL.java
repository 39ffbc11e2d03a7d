/*
 * A FrameLayout subclass with no added behaviour; its constructors only hand their arguments to
 * the parent.
 */
package psdk.v;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/*
 * FrameLayout的自定义View
 */
public class  PFL extends FrameLayout{
    public PFL(Context context) {
        super(context);
    }

    public PFL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PFL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

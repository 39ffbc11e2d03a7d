package psdk.v;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The passport's check box (the protocol consent), which knows the page it is on for statistics.
 */
public class PCheckBox extends CheckBox {
    private String rpage;

    public PCheckBox(Context context) {
        super(context);
    }

    public PCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRPage(String rpage) {
        this.rpage = rpage;
    }

    public String getRPage() {
        return rpage;
    }
}

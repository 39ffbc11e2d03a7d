/*
 * A plain View used as a divider line whose background color comes from the shared UI bean. The
 * line_level attribute, which defaults to 3, picks one of four bean colors; level 5 and any
 * unknown level reuse the level 3 color. The color is resolved to an int once at construction, so
 * later changes to the bean do not repaint an existing line.
 */
package psdk.v;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.iqiyi.passportsdk.config.PsdkUIController;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.velreren.android.video.ui.account.R;

/*
 * View的自定义View
 */
public class PLV extends View {

    public PLV(Context context) {
        this(context, null);
    }

    public PLV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here with defStyleAttr 0.
     */
    public PLV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Requires API 21, where View has the four-argument constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PLV(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.PLV, defStyleAttr, defStyleRes);

        // A missing attribute, or null attrs, yields level 3.
        int level = typedArray.getInt(R.styleable.PLV_line_level, 3);
        typedArray.recycle();

        // Example: line_level 5 goes to setLineBgLevel5, which calls setLineBgLevel3 and paints
        // devideLineColor.
        setLineBgOnLevel(level);

    }

    private void setLineBgOnLevel(int level) {
        switch (level) {
            case 1:
                setLineBgLevel1();
                break;
            case 2:
                setLineBgLevel2();
                break;
            case 3:
                setLineBgLevel3();
                break;
            case 4:
                setLineBgLevel4();
                break;
            case 5:
                setLineBgLevel5();
                break;
            // Values outside 1 to 5, such as 0 or 7, fall back to the level 3 color.
            default:
                setLineBgLevel3();
        }
    }

    //一级分割线
    private void setLineBgLevel1() {
        setBackgroundColor(
                PBUtils.parseColor(
                        PsdkUIController.getInstance().getUIBean().editTextLineColor
                )
        );
    }
    //二级分割线
    private void setLineBgLevel2() {
        setBackgroundColor(
                PBUtils.parseColor(
                        PsdkUIController.getInstance().getUIBean().otherWayLineColor
                ));
    }
    //三级分割线
    private void setLineBgLevel3() {
        setBackgroundColor(
                PBUtils.parseColor(
                        PsdkUIController.getInstance().getUIBean().devideLineColor
                ));
    }
    //四级分割线
    private void setLineBgLevel4() {
        setBackgroundColor(
                PBUtils.parseColor(
                        PsdkUIController.getInstance().getUIBean().middleLineColor
                ));
    }
    //五级分割线，与三级相同
    private void setLineBgLevel5() {
        setLineBgLevel3();
    }
}

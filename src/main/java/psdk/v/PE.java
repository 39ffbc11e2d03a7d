/*
 * An EditText that styles itself once at construction from XML attributes and the shared passport
 * UI color bean. Every constructor passes to init, which reads an input type and a big-size flag
 * and may enlarge the text. It then picks text and hint colors, sets the IME action for the two
 * lite fullscreen types, and may switch off autofill. Separately, setCopyType decides who handles
 * context menu actions: the default value keeps platform behaviour, and any other value sends the
 * menu item ids to the login UI.
 */
package psdk.v;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.iqiyi.passportsdk.config.PsdkUIBean;
import com.iqiyi.passportsdk.config.PsdkUIController;
import com.iqiyi.pbui.PassportLoginUI;
import com.iqiyi.psdk.base.font.FontUtils;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;

import org.velreren.android.video.ui.account.R;

/*
 * EditText的自定义View
 */
public class PE extends EditText {

    /**
     * These values match the integer read from edit_type: 1 and 2 select lite fullscreen styling,
     * and anything else gets default colors and IME options.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_LITE_FULLSCREEN_NEXT = 1;
    private static final int TYPE_LITE_FULLSCREEN_DONE = 2;
    /**
     * Only compared against TYPE_DEFAULT, so any nonzero value, not just 1 or 2, turns on
     * delegated menu handling.
     */
    private int copyType = TYPE_DEFAULT;

    public PE(Context context) {
        super(context);

        init(context, null, 0, 0);
    }

    public PE(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0, 0);
    }

    public PE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr, 0);

    }

    /**
     * Requires API 21, where the four-argument view constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /*
     * 初始化控件，读取属性，设置样式
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // attrs is null from the one-argument constructor, in which case both reads return their
        // defaults: type 0 and big size false.
        TypedArray typedArray=context.obtainStyledAttributes(attrs,
                R.styleable.PE, defStyleAttr, defStyleRes);
        int editTextType = typedArray.getInt(R.styleable.PE_edit_type, TYPE_DEFAULT);
        boolean isBigSize = typedArray.getBoolean(R.styleable.PE_pe_match_big_size, false);
        // Recycled as soon as both values are read, since nothing later needs the array.
        typedArray.recycle();
        if (isBigSize) {
            // Text is enlarged only when big-size mode is on and elder mode is off.
            if (FontUtils.isNeedBigSize() && !FontUtils.isElderModel()) {
                setTextSize();
            }
        }
        PsdkUIBean psdkUIBean = PsdkUIController.getInstance().getUIBean();
        // Unknown type values fall into this branch too, and they keep the default IME options.
        if (editTextType != TYPE_LITE_FULLSCREEN_NEXT && editTextType != TYPE_LITE_FULLSCREEN_DONE) {
            setTextColor(PBUtils.parseColor(psdkUIBean.textColorLevel1));
        } else {
            //极速版全屏输入框颜色
            setTextColor(PBUtils.parseColor(psdkUIBean.liteEditTextColor));
            // Both lite types add IME_FLAG_NO_FULLSCREEN so the keyboard does not take over the
            // screen; they differ only in the action key, Next versus Done.
            if (editTextType == TYPE_LITE_FULLSCREEN_NEXT) {
                //全屏输入下一步使用键盘软键盘“下一步”的按钮
                setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
                        | EditorInfo.IME_ACTION_NEXT);
            } else {
                setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
                        | EditorInfo.IME_ACTION_DONE);
            }
        }
        setHintTextColor(PBUtils.parseColor(psdkUIBean.textColorLevel3));

        //Android O及更高版本，按配置关闭控件的自动填充
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PBSpUtil.isCloseAutoFill()) {
            // Guarded by API 26 because setImportantForAutofill does not exist on earlier
            // versions.
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    /**
     * No range check; any value other than 0 enables the delegated menu handling.
     */
    public void setCopyType(int copyType) {
        this.copyType = copyType;
    }

    private void setTextSize() {
        // A size of 0 or less from the key leaves the current text size untouched.
        float fontSize = FontUtils.getDpFontSizeByKey("base_font_size_4-2");
        if (fontSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // When copyType is not default, every menu action, such as cut, copy or paste, goes to the
        // login UI handler, and its result is returned; the platform handling is skipped.
        return copyType == TYPE_DEFAULT
                ? super.onTextContextMenuItem(id)
                : PassportLoginUI.get().onSETTextContextMenuItem(id, getContext());
    }
}

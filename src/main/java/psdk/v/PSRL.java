/*
 * Shows up to two stored phone numbers matching the text being typed, as tappable suggestions. It
 * inflates its child layout into itself and starts hidden. Callers attach the target input with
 * setUserNameEnter and pass the current text to upDate, which decides visibility and fills the
 * suggestion rows. Tapping a suggestion hides the panel and writes that number into the input with
 * the cursor at the end. The input is held through a WeakReference, so the panel does not keep it
 * alive.
 */
package psdk.v;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.psdk.base.font.PhoneStoreManager;
import com.iqiyi.psdk.base.utils.PBUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.velreren.android.video.ui.account.R;

/**
 * 输入手机号的时候，查找匹配的已存手机号
 * 存在则将查找出的值展示给用户进行手机号输入快速引导
 * 该类用于展示手机号的容器
 **/

public class PSRL extends PLL {

    private PTV supportName1;
    private PTV supportName2;
    private PLV line;
    /**
     * Null until setUserNameEnter is called; addNameToEditText checks both the reference and its
     * target before use.
     */
    private WeakReference<EditText> userNameEnter;

    public PSRL(Context context) {
        super(context);
        // Runs after the PLL constructor has applied the background, so the inflated rows sit
        // inside the styled container.
        initView(context);
    }

    public PSRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PSRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.psdk_username_support_layout, this);
        supportName1 = findViewById(
                R.id.psdk_username_support_name1);
        supportName2 = findViewById(
                R.id.psdk_username_support_name2);
        supportName1.setOnClickListener(new UserNameClickListener());
        supportName2.setOnClickListener(new UserNameClickListener());
        line = findViewById(R.id.psdk_username_support_line);
        // Hidden until upDate finds a usable match.
        setVisibility(GONE);
    }

    public void setUserNameEnter(EditText editText) {
        userNameEnter = new WeakReference<>(editText);
    }

    public void upDate(String number) {
        List<String> phoneFilters = PhoneStoreManager.getInstance().getPhoneFilter(number);
        String name1 = "";
        String name2 = "";
        // Hide when there are no matches or the typed text is empty.
        if(phoneFilters.size() <= 0 || PBUtils.isEmpty(number)){
            setVisibility(GONE);
            return;
        }
        name1 = phoneFilters.get(0);
        // Only the first two matches are used; any further entries are ignored.
        if (phoneFilters.size() >= 2) {
            name2 = phoneFilters.get(1);
        }
        // If the typed text already equals a suggestion, there is nothing new to offer. For
        // example, typing exactly the first match hides the panel. An unset name2 is an empty
        // string, which a non-empty number never equals.
        if(number.equals(name1) || number.equals(name2)){
            setVisibility(GONE);
            return;

        }
        // Covers matches that are themselves empty strings.
        if(PBUtils.isEmpty(name1) && PBUtils.isEmpty(name2)){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if(!PBUtils.isEmpty(name1)){
            showView(supportName1, name1);
        } else {
            showView(supportName1, GONE);

        }
        if(!PBUtils.isEmpty(name2)){
            showView(supportName2, name2);
        } else {
            showView(supportName2, GONE);

        }
        // The divider shows only when both suggestions are shown.
        if(PBUtils.isEmpty(name1) || PBUtils.isEmpty(name2)){
            showView(line, GONE);
        } else {
            showView(line, VISIBLE);

        }
    }

    /**
     * Both showView overloads ignore null views; this one makes the view visible before setting
     * its text.
     */
    private void showView(TextView view, String text) {
        if(view == null){
            return;
        }
        view.setVisibility(VISIBLE);
        view.setText(text);
    }

    private void showView(View view, int visibility) {
        if(view == null){
            return;
        }
        view.setVisibility(visibility);
    }

    private class UserNameClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                // The displayed suggestion text is the value written into the input.
                String name = ((TextView)v).getText().toString();
                addNameToEditText(name);
            }
        }
    }

    private void addNameToEditText(String name) {
        // The panel is hidden first, so a tap always closes it, even when the input is gone or the
        // text is empty.
        setVisibility(GONE);
        if(userNameEnter == null || userNameEnter.get() == null || PBUtils.isEmpty(name)){
            return;
        }
        EditText editText = userNameEnter.get();
        editText.setText(name);
        // Puts the cursor after the inserted number.
        editText.setSelection(name.length());

    }


}

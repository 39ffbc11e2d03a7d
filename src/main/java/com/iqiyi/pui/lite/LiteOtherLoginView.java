/*
 * Row of third-party logins whose entries and order come from BottomThirdLoginMethod rather than
 * from fixed checks. setType binds page, presenter and rpage, which also clears earlier entries.
 * It then collects the channel keys and adds one titled entry per key. Clicks go through the
 * inherited onClickChannel, which routes by key.
 */
package com.iqiyi.pui.lite;

import android.content.Context;
import android.util.AttributeSet;

import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.pbui.lite.PBLiteBaseFragment;

import org.velreren.android.video.ui.account.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of third-party logins of the new lite pages, in the order the server set
 * (BottomThirdLoginMethod).
 */
public class LiteOtherLoginView extends LiteOwvView {
    public LiteOtherLoginView(Context context) {
        super(context);
    }

    public LiteOtherLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(PBLiteBaseFragment fragment, ThirdLoginContract.Presenter presenter, String rpage) {
        bind(fragment, presenter, rpage);
        // BottomThirdLoginMethod fills this list in place, and the list order becomes the order on
        // screen.
        List<String> channels = new ArrayList<>();
        BottomThirdLoginMethod.addLoginChannel(activity(), channels);
        for (String key : channels) {
            addChannel(key, nameOf(key));
        }
    }

    /**
     * Keys without a known title get the generic label, while the click still routes by key, so
     * unlisted keys reach BottomThirdLoginMethod.onClickAuth.
     */
    private static int nameOf(String key) {
        switch (key) {
            case OtherLoginConst.PSDK_WECHAT:
                return R.string.psdk_sns_title_weixin;
            case OtherLoginConst.PSDK_QQ:
                return R.string.psdk_sns_title_qq;
            case OtherLoginConst.PSDK_SINA:
                return R.string.psdk_sns_title_weibo;
            case OtherLoginConst.PSDK_XIAOMI:
                return R.string.psdk_sns_title_xiaomi;
            default:
                return R.string.psdk_sns_title_other;
        }
    }
}

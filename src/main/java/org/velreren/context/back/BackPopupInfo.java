/*
 * Holds the state of a back-to-caller popup: its text, the action URI that returns to another app,
 * that app's package or source id, and styling options. The setters accept only non-empty values
 * for the core fields, and setContent also switches the show flag on. shouldShow and hasAction
 * gate display and navigation, goBackThirdParty launches the return intent, and close resets the
 * display state. Only the string fields and three boolean flags survive parcelling, in a fixed
 * order shared by writeToParcel and the Parcel constructor.
 */
package org.velreren.context.back;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velreren.baselib.utils.StringUtils;
import com.velreren.baselib.utils.ui.ScreenTool;
import com.velreren.baselib.utils.ui.UIUtils;

import java.net.URISyntaxException;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.QyContext;

public class BackPopupInfo implements Parcelable {

    /**
     * 是否需要显示返回弹窗
     */
    public boolean mShouldShow = false;
    /**
     * 返回弹窗文案
     */
    public String mContent = "";
    /**
     * 跳转action
     */
    public String mAction = "";
    /**
     * 返回渠道，同时可作为packagename
     */
    public String mSourceId = "";
    public String mFsid = "";
    /**
     * 自定义packagename
     */
    public String mPackageName = "";
    /**
     * 自定义弹窗样式
     */
    public Drawable mBackgroundDrawable = null;
    /**
     * 自定义logo
     */
    public Drawable mLogoDrawable = null;
    public String mLogoUrl = "";
    /**
     * 是否显示关闭按钮
     */
    public boolean mShowClose = true;
    public boolean mShowSlideClose = true;
    public boolean mDisplayAll = false;
    /**
     * 是否先显示logo
     */
    public boolean mIconFirst = false;
    public String mMid = "";
    /**
     * Lazily computed vertical offset in pixels. Passing the sentinel to setOffsetY makes the next
     * getOffsetY compute it again.
     */
    private int mOffsetY = -9999;
    public int mOffsetX;

    public int getOffsetY() {
        // -9999 表示尚未计算
        if (mOffsetY == -9999) {
            // Uses 85dp for one hard-coded package name and 73dp for every other, plus the virtual
            // key height. For example, at 3x density with a 0px key bar, other packages get 73 * 3
            // = 219px.
            mOffsetY = UIUtils.dip2px(QyContext.getAppContext(),
                    "com.baidu.tieba".equals(mPackageName) ? 85.0F : 73.0F) + ScreenTool.getVirtualKeyHeight(QyContext.getAppContext());
        }
        return mOffsetY;
    }

    public void setOffsetY(int offset) {
        mOffsetY = offset;
    }

    public BackPopupInfo() {

    }

    /**
     * Must read in exactly the order writeToParcel writes. The show flag, drawables, mIconFirst,
     * mMid and the offsets are not parcelled, so a restored instance keeps their field defaults.
     */
    BackPopupInfo(Parcel in) {
        mSourceId = in.readString();
        mFsid = in.readString();
        mPackageName = in.readString();
        mAction = in.readString();
        mContent = in.readString();
        mLogoUrl = in.readString();
        mShowClose = in.readByte() > 0;
        mShowSlideClose = in.readByte() > 0;
        mDisplayAll = in.readByte() > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSourceId);
        dest.writeString(mFsid);
        dest.writeString(mPackageName);
        dest.writeString(mAction);
        dest.writeString(mContent);
        dest.writeString(mLogoUrl);
        // Booleans go in as one byte each, 1 or 0, and are read back as true when greater than
        // zero.
        dest.writeByte((byte) (mShowClose ? 1 : 0));
        dest.writeByte((byte) (mShowSlideClose ? 1 : 0));
        dest.writeByte((byte) (mDisplayAll ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackPopupInfo> CREATOR = new Creator<BackPopupInfo>() {
        @Override
        public BackPopupInfo createFromParcel(Parcel in) {
            return new BackPopupInfo(in);
        }

        @Override
        public BackPopupInfo[] newArray(int size) {
            return new BackPopupInfo[size];
        }
    };

    public boolean shouldShow() {
        // A show request with empty text counts as nothing to show.
        return mShouldShow && !StringUtils.isEmpty(mContent);
    }

    public boolean hasAction() {
        // Needs a target, either a source id or a package, plus a non-empty action. setPackage
        // also fills the source id, so either setter meets the first half.
        return (!StringUtils.isEmpty(mSourceId) || !StringUtils.isEmpty(mPackageName)) && !StringUtils.isEmpty(mAction);
    }

    public void setContent(String content) {
        // Empty or null text is ignored, so it neither clears existing content nor turns the flag
        // on.
        if (!StringUtils.isEmpty(content)) {
            mContent = content;
            mShouldShow = true;
        }
    }

    public void setAction(String action) {
        if (!StringUtils.isEmpty(action)) {
            mAction = action;
        }
    }

    public void setSourceId(String sourceId) {
        if (!TextUtils.isEmpty(sourceId)) {
            mSourceId = sourceId;
        }
    }

    public void setPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            mPackageName = packageName;
            // Falls back to the package as source id only when none was set. For example,
            // setPackage("a.b") on a fresh instance sets both fields to "a.b", but a later
            // setSourceId still overrides the source id.
            if (TextUtils.isEmpty(mSourceId)) {
                mSourceId = packageName;
            }
        }
    }

    public void setFsid(String fsid) {
        mFsid = fsid;
    }

    public void setLogo(Drawable drawable) {
        mLogoDrawable = drawable;
    }

    public void setLogo(String url) {
        mLogoUrl = url;
    }

    public void setBackground(Drawable background) {
        mBackgroundDrawable = background;
    }

    public boolean goBackThirdParty(Context context) {
        boolean isSuccess = false;
        if (!StringUtils.isEmpty(mAction)) {
            Intent intent;
            try {
                // From API 22 the action may also use the android-app: scheme in addition to
                // intent: URIs.
                int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                        ? Intent.URI_INTENT_SCHEME | Intent.URI_ANDROID_APP_SCHEME : Intent.URI_INTENT_SCHEME;
                intent = Intent.parseUri(mAction, flag);
            } catch (URISyntaxException e) {
                // An action that is not a valid intent URI is opened as a plain VIEW of the URI
                // instead.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mAction));
            }
            if (!TextUtils.isEmpty(mPackageName)) {
                intent.setPackage(mPackageName);
            }
            // Clears any selector the parsed URI carried, so resolution uses this intent and the
            // package set above.
            intent.setSelector(null);
            // setFlags replaces all flags from the parsed URI with NEW_TASK only, which also lets
            // a non-activity context start it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DebugLog.log("BackPopLayerManager", "go back third party,action:", mAction);
            DebugLog.log("BackPopLayerManager", "go back third party,packagename:", mPackageName);
            ComponentName target = intent.resolveActivity(context.getPackageManager());
            // Launches only when some activity resolves and it belongs to a different package than
            // the caller. Otherwise nothing starts and the method returns false.
            if (target != null && !context.getPackageName().equals(target.getPackageName())) {
                context.startActivity(intent);
                DebugLog.log("BackPopLayerManager", "go back third party success");
                isSuccess = true;
            } else {
                DebugLog.log("BackPopLayerManager", "go back third party failed");
            }
        }

        return isSuccess;
    }

    /**
     * Clears the display fields so that shouldShow and hasAction both turn false. The source id,
     * fsid, close and slide flags and offsets are kept.
     */
    public void close() {
        mShouldShow = false;
        mPackageName = "";
        mAction = "";
        mContent = "";
        mBackgroundDrawable = null;
        mLogoDrawable = null;
        mLogoUrl = "";
    }

    @Override
    public String toString() {
        return "BackPopupInfo = mShouldShow:" + mShouldShow + "; mAction:"
                + mAction + "; mContent:" + mContent + "; mSourceId: " + mSourceId +"; mPackageName: "+ mPackageName
                + "; mShowClose: " + mShowClose + ": mShowSlideClose: " + mShowSlideClose + "; mDisplayAll: " + mDisplayAll;
    }
}

/*
 * Carries one authorization request as an action code plus text fields (data, message, icon URL,
 * title, agent type) and a check flag, in a form Android can send between components inside a
 * Parcel. writeToParcel and the Parcel constructor are a matched pair: they must handle the same
 * fields in the same order.
 */
package com.iqiyi.passportsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthorizationCall implements Parcelable {
    /**
     * 登录动作
     */
    public static final int ACTION_LOGIN = 0;
    /**
     * 加载h5页面
     */
    public static final int ACTION_H5URL = 1;
    /**
     * 拉起扫一扫页面
     */
    public static final int ACTION_QR_NEWDEVICE = 2;
    /**
     * 口令登录动作
     */
    public static final int ACTION_OPT_TOKEN_LOGIN = 3;
    /**
     * 外部抽奖登录动作
     */
    public static final int ACTION_OUTER_LOTTERY_H5 = 4;

    /**
     * 车机授权登录
     */
    public static final int ACTION_CAR_AUTH_LOGIN = 5;

    /**
     * 外部扫码登录
     */
    public static final int ACTION_SCAN_LOGIN_OUTSIDE = 6;

    /**
     * Meant to hold one of the ACTION_ constants above. Nothing here validates it, so an unknown
     * code is carried through unchanged.
     */
    public int action;
    public String data;
    public String msg;
    public String iconUrl;
    public String title;
    public String agentType;
    public boolean needCheckIqiyiAuth;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire layout. Any new field must be appended at the same position
        // here and in the Parcel constructor, or every later field is read into the wrong member.
        dest.writeInt(this.action);
        dest.writeString(this.data);
        dest.writeString(this.msg);
        dest.writeString(this.iconUrl);
        dest.writeString(this.title);
        dest.writeString(this.agentType);
        // The flag is sent as the int 1 or 0, and the constructor treats only 1 as true.
        dest.writeInt(this.needCheckIqiyiAuth ? 1 : 0);
    }

    public AuthorizationCall() {
    }

    protected AuthorizationCall(Parcel in) {
        this.action = in.readInt();
        this.data = in.readString();
        this.msg = in.readString();
        this.iconUrl = in.readString();
        this.title = in.readString();
        this.agentType = in.readString();
        this.needCheckIqiyiAuth = in.readInt() == 1;
    }

    /**
     * Parcelable requires a static field named CREATOR to rebuild instances. Both of its methods
     * simply delegate to the protected constructor or to array creation.
     */
    public static final Creator<AuthorizationCall> CREATOR = new Creator<AuthorizationCall>() {
        @Override
        public AuthorizationCall createFromParcel(Parcel source) {
            return new AuthorizationCall(source);
        }

        @Override
        public AuthorizationCall[] newArray(int size) {
            return new AuthorizationCall[size];
        }
    };
}

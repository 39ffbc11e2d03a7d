/*
 * A Parcelable snapshot of another app's login state, written and read field by field; the Bundle
 * of InterflowCallback's token answer carries one.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Login state one app hands another: logged in or not, the encrypted name and the encrypted
 * login token.
 */
public class InterflowObj implements Parcelable {
    public boolean isIqiyiLogin;
    public String iqiyiLoginName;
    public String interflowToken;

    public InterflowObj() {
    }

    /**
     * Must read in the order writeToParcel writes: one byte, then the name, then the token; any
     * non-zero byte reads as true.
     */
    protected InterflowObj(Parcel in) {
        isIqiyiLogin = in.readByte() != 0;
        iqiyiLoginName = in.readString();
        interflowToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isIqiyiLogin ? 1 : 0));
        dest.writeString(iqiyiLoginName);
        dest.writeString(interflowToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel and Bundle to rebuild instances, as getParcelable does in InterflowCallback.
     */
    public static final Creator<InterflowObj> CREATOR = new Creator<InterflowObj>() {
        @Override
        public InterflowObj createFromParcel(Parcel in) {
            return new InterflowObj(in);
        }

        @Override
        public InterflowObj[] newArray(int size) {
            return new InterflowObj[size];
        }
    };
}

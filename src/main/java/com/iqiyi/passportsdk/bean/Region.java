/*
 * Holds a region's name, code, first letters and a further code, and implements Parcelable so
 * regions can be passed in intents or bundles. The chained constructors fill in fields step by
 * step, leaving unset ones null.
 */
package com.iqiyi.passportsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable {
    public String regionName;
    public String regionCode;
    public String regionFirstLetters;
    public String regionRCode;

    public Region(String regionName, String regionCode) {
        this.regionName = regionName;
        this.regionCode = regionCode;
    }

    public Region(String regionName, String regionCode, String regionFirstLetters) {
        this(regionName, regionCode);
        this.regionFirstLetters = regionFirstLetters;
    }

    public Region(String regionName, String regionCode, String regionFirstLetters, String regionRcode) {
        this(regionName, regionCode, regionFirstLetters);
        this.regionRCode = regionRcode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, or fields
        // arrive shifted.
        dest.writeString(regionName);
        dest.writeString(regionCode);
        dest.writeString(regionFirstLetters);
        dest.writeString(regionRCode);
    }

    public Region(Parcel in) {
        regionName = in.readString();
        regionCode = in.readString();
        regionFirstLetters = in.readString();
        regionRCode = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild Region objects and arrays from a parcel.
     */
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}

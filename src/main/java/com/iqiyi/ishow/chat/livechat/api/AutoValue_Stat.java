/*
 * Lets Stat values travel through an Android Parcel. writeToParcel writes each of the four fields
 * as a presence flag followed by its value, and CREATOR reads them back in the same order to
 * rebuild an instance.
 */
package com.iqiyi.ishow.chat.livechat.api;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_Stat extends $AutoValue_Stat {



  AutoValue_Stat(
      Integer times,
      Integer errorCode,
      Long elapse,
      String content) {
    super(
        times,
        errorCode,
        elapse,
        content);
  }

  public static final Parcelable.Creator<AutoValue_Stat> CREATOR =
      new Parcelable.Creator<AutoValue_Stat>() {
        @Override
        public AutoValue_Stat createFromParcel(Parcel in) {
          // Java evaluates arguments left to right, so the reads follow the write order: times,
          // errorCode, elapse, content. A flag of 0 means a value follows; any other flag means
          // null, with nothing more to read for that field.
          return new AutoValue_Stat(
              in.readInt() == 0 ? (Integer) in.readInt() : null,
              in.readInt() == 0 ? (Integer) in.readInt() : null,
              in.readInt() == 0 ? (Long) in.readLong() : null,
              in.readInt() == 0 ? in.readString() : null);
        }

        @Override
        public AutoValue_Stat[] newArray(int size) {
          return new AutoValue_Stat[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // With times 3 and errorCode null, this writes 0, 3 and then 1; the reader turns that back
    // into 3 and null.
    if (times() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(times());
    }
    if (errorCode() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeInt(errorCode());
    }
    if (elapse() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeLong(elapse());
    }
    if (content() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(content());
    }
  }
}

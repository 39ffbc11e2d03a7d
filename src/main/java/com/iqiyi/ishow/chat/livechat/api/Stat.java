/*
 * Immutable connection statistics generated by AutoValue, with every field optional. toMap
 * flattens the fields that are set into string parameters.
 */
package com.iqiyi.ishow.chat.livechat.api;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.HashMap;
import java.util.Map;

@AutoValue
public abstract class Stat implements Parcelable {
    /**
     * Tcp 连接的异常编码
     */
    @Nullable
    abstract Integer errorCode();

    /**
     * Tcp 连接失败的次数
     */
    @Nullable
    abstract Integer times();

    /**
     * IP 调度接口 的 耗时
     */
    @Nullable
    abstract Long elapse();

    /**
     * dis response
     */
    @Nullable
    abstract String content();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder times(Integer times);

        public abstract Builder errorCode(Integer errorCode);

        public abstract Builder elapse(Long time);

        public abstract Builder content(String content);

        public abstract Stat build();
    }

    public static Builder builder() {
        // The generated $AutoValue_Stat class must exist at compile time for this call.
        return new $AutoValue_Stat.Builder();
    }

    /**
     * Keys: failtm holds times; stb is "1" when times is exactly 1, otherwise "2"; ec holds
     * errorCode, tm holds elapse, content holds content. Null fields are left out. For example,
     * times 3 and elapse 120 give {failtm=3, stb=2, tm=120}.
     */
    public Map<String,String> toMap(){
        Map<String,String> map = new HashMap<>(5);
        Integer v = times();
        if(v != null){
            map.put("failtm",String.valueOf(v));
            map.put("stb",v==1 ? "1" : "2");
        }if(errorCode() != null){
            map.put("ec",String.valueOf(errorCode()));
        }if(elapse() != null){
            map.put("tm",String.valueOf(elapse()));
        }if(content() != null){
            map.put("content",String.valueOf(content()));
        }
        return map;
    }
}

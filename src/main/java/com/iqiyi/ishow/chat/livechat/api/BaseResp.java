/*
 * Holds one server reply's payload, code and message. Instances come from BaseRespBuilder, because
 * the package-private constructor leaves every field null. isSuccessful judges success by the code
 * alone.
 */
package com.iqiyi.ishow.chat.livechat.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class BaseResp<T> {
    private T data;
    private String code;
    private String msg;

    BaseResp() {
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public String getMsg() {
        return msg;
    }

    public boolean isSuccessful() {
        // Success needs the exact code "A00000". A null, empty or different code gives false, even
        // when data is present.
        return !TextUtils.isEmpty(code) && "A00000".equals(code);
    }

    @NonNull
    @Override
    public String toString() {
        return "BaseResp{" +
                "data=" + data +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    public static <T> BaseRespBuilder<T> builder() {
        return new BaseRespBuilder<>();
    }

    public static final class BaseRespBuilder<T> {
        private T data;
        private String code;
        private String msg;

        private BaseRespBuilder() {
        }

        BaseRespBuilder withData(T data) {
            this.data = data;
            return this;
        }

        BaseRespBuilder withCode(String code) {
            this.code = code;
            return this;
        }

        BaseRespBuilder withMsg(String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * Copies the builder's three fields into a new BaseResp, so later builder calls don't
         * change it. Any field that was never set stays null.
         */
        public BaseResp build() {
            BaseResp<T> baseResp = new BaseResp<>();
            baseResp.msg = msg;
            baseResp.code = code;
            baseResp.data = data;
            return baseResp;
        }
    }
}

// Stand-in for the voice SDK's environment (the SDK is not part of this program): the cloud
// speech services' credentials, kept for the process; HomeAISdk
// recognizes nothing before they are set. The keys are the vendor's placeholders.
package com.iqiyi.homeai.core;

public class HomeAIEnv {
    static ApiAuth baiduAuth;
    static ApiAuth iflytekAuth;
    static ApiAuth duerAuth;

    public static class ApiAuth {
        public String appId;
        public String apiKey;
        public String secretKey;
    }

    public static synchronized void setBaiduAuth(ApiAuth baidu, ApiAuth iflytek, ApiAuth duer) {
        baiduAuth = baidu;
        iflytekAuth = iflytek;
        duerAuth = duer;
    }
}

/*
 * Wraps one OkHttpClient and exposes three request builders through InternalApi. stat and qos
 * build GET calls with the parameters as a query string, and broker builds a form POST. The
 * private constructor, reached through createApiClient, builds the interceptor chain from the
 * Config: logging in debug mode, then a per-host HTTPS upgrade, then a debug rewrite of the broker
 * address. Calls come back unexecuted, so the caller chooses to execute or enqueue them.
 */
package com.iqiyi.ishow.chat.livechat.api;

import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ApiClient {
    static final class ApiAddress {
        static final String BROKER_URL = "http://broker.example/apis/qx/broker_addr.action";
    }

    InternalApi api;
    private OkHttpClient okHttpClient;
    private Config mConfig;

    public class InternalApiImpl implements InternalApi {

        @Override
        public Call stat(Map<String, String> params) {
            String url = "http://stats.example/stat/b";
            return get(url, params);
        }

        @Override
        public Call qos(Map<String, String> params) {
            String url = "http://stats.example/qos/a";
            return get(url, params);
        }

        /**
         * Entries with a null value are dropped, not sent, and query parameters follow the map's
         * iteration order. Any exception while building is printed and turned into a null return,
         * including the failure after HttpUrl.parse returns null for an unparsable URL, so callers
         * must check the result.
         */
        private Call get(String url, Map<String, String> paramMap) {
            try {
                HttpUrl httpUrl = HttpUrl.parse(url);
                HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
                if (paramMap != null && !paramMap.isEmpty()) {
                    Set<Map.Entry<String, String>> entries = paramMap.entrySet();
                    Iterator<Map.Entry<String, String>> i = entries.iterator();
                    while (i.hasNext()) {
                        Map.Entry<String, String> next = i.next();
                        if (next.getValue() == null) {
                            continue;
                        }
                        httpBuilder.addQueryParameter(next.getKey(), next.getValue());
                    }
                }
                Request request = new Request.Builder()
                        .url(httpBuilder.build())
                        .get()
                        .build();
                return okHttpClient.newCall(request);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public Call broker(Map<String, String> params) {
            return post(ApiAddress.BROKER_URL, params);
        }

        /**
         * Works like get, but puts the non-null entries into a form-encoded body instead of the
         * query; it too returns null on any exception.
         */
        private Call post(String url, Map<String, String> params) {
            try {
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                if (params != null && !params.isEmpty()) {
                    Set<Map.Entry<String, String>> entries = params.entrySet();
                    Iterator<Map.Entry<String, String>> i = entries.iterator();
                    while (i.hasNext()) {
                        Map.Entry<String, String> next = i.next();
                        if (next.getValue() == null) {
                            continue;
                        }
                        bodyBuilder.add(next.getKey(), next.getValue());
                    }
                }
                Request request = new Request.Builder()
                        .url(url)
                        .post(bodyBuilder.build())
                        .build();
                return okHttpClient.newCall(request);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Acts only when debug is on and the request host equals the host in BROKER_URL. The host then
     * becomes the configured ipDispatchHost, or MqttConfig.DEBUG_DISPATCH_HOST when that is null
     * or empty, with the scheme forced to http and the port to 8080. Other requests continue with
     * their URL unchanged.
     */
    class DebugInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            HttpUrl httpUrl = chain.request().url();
            if(httpUrl.host().equals("broker.example") && mConfig.enableDebug()) {
                String ipDispatchHost = mConfig.ipDispatchHost();
                if(!TextUtils.isEmpty(ipDispatchHost)) {
                    httpUrl = httpUrl.newBuilder().scheme("http").host(ipDispatchHost).port(8080).build();
                }
                else {
                    httpUrl = httpUrl.newBuilder().scheme("http").host(MqttConfig.DEBUG_DISPATCH_HOST).port(8080).build();
                }
            }

            Request request = chain.request().newBuilder().url(httpUrl).build();
            return chain.proceed(request);
        }
    }

    /**
     * Switches a request to https whenever httpsSwitch.isOn reports true for its host, and
     * otherwise keeps the original scheme, so it never turns https into http.
     */
    static class HttpsSwitchInterceptor implements Interceptor {

        private HttpsSwitch httpsSwitch;

        HttpsSwitchInterceptor(HttpsSwitch httpsSwitch) {
            this.httpsSwitch = httpsSwitch;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl httpUrl = request.url();
            String host = httpUrl.host();
            String oriScheme = httpUrl.scheme();
            httpUrl = httpUrl.newBuilder().scheme(httpsSwitch.isOn(host) ? "https" : oriScheme).build();
            request = request.newBuilder().url(httpUrl).build();
            return chain.proceed(request);
        }
    }

    private ApiClient(Config config) {
        mConfig = config;
        HttpsSwitchInterceptor httpsSwitchInterceptor = new HttpsSwitchInterceptor(config.httpsSwitch());
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Runs before the two interceptors below are added, so the logging interceptor, when
        // present, comes first in the chain.
        addHttpLoggingInterceptor(okHttpClientBuilder, config);
        // OkHttp runs application interceptors in the order added, so DebugInterceptor sees the
        // URL after the HTTPS switch. For the broker host in debug mode, its forced http scheme
        // overrides any https upgrade.
        okHttpClient = okHttpClientBuilder
                .addInterceptor(httpsSwitchInterceptor)
                .addInterceptor(new DebugInterceptor())
                .build();

        api = new InternalApiImpl();
    }

    /**
     * 调试模式下通过反射添加HttpLoggingInterceptor
     */
    private void addHttpLoggingInterceptor(OkHttpClient.Builder okHttpClientBuilder, Config config) {
        try {
            // Logging is added only in debug mode; each reflection failure below leaves the client
            // without it instead of failing construction.
            if (!config.enableDebug()) {
                return;
            }
            Class<?> slf4jLoggingInterceptorClass  = Class.forName("okhttp3.logging.HttpLoggingInterceptor");
            Object httpLoggingInterceptor = slf4jLoggingInterceptorClass.newInstance();
            Method method = slf4jLoggingInterceptorClass.getDeclaredMethod("setLevel", HttpLoggingInterceptor.Level.class);
            HttpLoggingInterceptor.Level level;
            // Maps the Config log level onto OkHttp's level; any value without its own case falls
            // back to NONE.
            switch (config.logLevel()) {
                case BODY:
                    level = HttpLoggingInterceptor.Level.BODY;
                    break;
                case HEADERS:
                    level = HttpLoggingInterceptor.Level.HEADERS;
                    break;
                case BASIC:
                    level = HttpLoggingInterceptor.Level.BASIC;
                    break;
                default:
                    level = HttpLoggingInterceptor.Level.NONE;
                    break;
            }
            // If setLevel throws, the stack trace is printed and the interceptor is not added,
            // because the add below is skipped.
            method.invoke(httpLoggingInterceptor, level);
            okHttpClientBuilder.addInterceptor((Interceptor) httpLoggingInterceptor);
        } catch (ClassNotFoundException e) {
            return;
        } catch (IllegalAccessException e) {
            return;
        } catch (InstantiationException e) {
            return;
        } catch (NoSuchMethodException e) {
            return;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a separate OkHttpClient with its own interceptor chain.
     */
    static ApiClient createApiClient(Config config) {
        return new ApiClient(config);
    }

    InternalApi getApi() {
        return api;
    }

    public interface InternalApi {
        Call stat(Map<String, String> attrs);

        Call qos(Map<String, String> attrs);

        Call broker(Map<String, String> params);
    }
}

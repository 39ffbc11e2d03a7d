/*
 * Turns a reflected interface method and its call arguments into an HttpRequest expecting a
 * JSONObject. Method annotations give the HTTP method (0 is GET, anything else is handled as POST,
 * default 1), the base URL and which set of common POST parameters to add. Each argument whose
 * parameter carries Param contributes name=value: raw into a query string for GET, into a map for
 * POST. CommonParams then adds the shared parameters, and no state is kept between calls.
 */
package com.iqiyi.passportsdk.http;

import android.text.TextUtils;

import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.BaseParam;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequestFactory {

    public static final String TAG = "HttpRequestFactory--->";

    public static Object createDefaultHttpRequest(Method method, Object[] args) {
        StringBuilder urlAppend = new StringBuilder();
        Object result;
        String url = null;

        PBLog.d(TAG, "createDefaultHttpRequest");
        Annotation[] methodAnnotations = method.getAnnotations();

        // Without a Method annotation the request is a POST; without BaseParam the plain common
        // POST parameters are used; without Url the url stays null.
        int get_OR_post = 1;
        Map<String, String> treeMap = null;
        int needAppendPostParam = 0;
        for (Annotation methodAnnotation : methodAnnotations) {
            if (methodAnnotation instanceof com.iqiyi.passportsdk.http.annotation.Method) {
                get_OR_post = ((com.iqiyi.passportsdk.http.annotation.Method) methodAnnotation).value();
            } else if (methodAnnotation instanceof Url) {
                url = ((Url) methodAnnotation).value();
            } else if (methodAnnotation instanceof BaseParam) {
                needAppendPostParam = ((BaseParam) methodAnnotation).value();
            }
        }
        Annotation[][] parameterAnnotationsArray = method.getParameterAnnotations();
        int paramsCount = parameterAnnotationsArray.length;

        PBLog.d(TAG, "params count is " + paramsCount);

        boolean findParam = false;
        // args[i] is paired with the i-th parameter's annotations, so args must be as long as the
        // parameter list; a parameter with more than one Param annotation contributes once for
        // each.
        for (int i = 0; i < paramsCount; i++) {
            Annotation[] annotations = parameterAnnotationsArray[i];
            for (Annotation annotation : annotations) {
                if (annotation instanceof Param) {
                    treeMap = parseAnnotations(args[i], get_OR_post, urlAppend, treeMap, (Param) annotation);
                    findParam = true;
                }
            }
        }

        if (treeMap != null) {
            PBLog.d(TAG, "passport treemap size is : " + treeMap.size() + " value is : " + treeMap.toString());
        } else {
            PBLog.d(TAG, "passport treemap is empty");
        }
        HttpRequest request = HttpRequest.create(JSONObject.class)
                .method(get_OR_post)
                .disableAddOtherParams();

        // findParam stays false when no parameter has Param, even if the method has parameters;
        // the request then carries only common parameters.
        if (!findParam) {
            result = getRequestOnUnBindParam(get_OR_post, url, request);
        } else {
            result = getRequestOnFindParam(get_OR_post, needAppendPostParam, url, urlAppend, treeMap, request);
        }
        return result;
    }

    /**
     * A null argument becomes an empty string. For GET the pair is appended raw as "name=value&",
     * so args a=1 and b=x build "a=1&b=x&". For POST the map is created on first use and returned
     * so the caller keeps the same map across parameters.
     */
    private static Map<String, String> parseAnnotations(Object object,
                                                        int get_OR_post,
                                                        StringBuilder urlBuilder,
                                                        Map<String, String> treeMap,
                                                        Param param) {
        String paramValue = "";
        if (object != null) {
            paramValue = object.toString();
        }

        // 0 is GET
        if (get_OR_post == 0) {
            urlBuilder.append(param.value()).append("=").append(paramValue).append("&");
        } else {
            if (treeMap == null) {
                treeMap = new HashMap<>();
            }
            treeMap.put(param.value(), paramValue);
        }
        return treeMap;
    }

    private static Object getRequestOnFindParam(
            int get_OR_post,
            int dataType,
            String url,
            StringBuilder urlBuilder,
            Map<String, String> treeMap,
            HttpRequest request) {
        // Drops the trailing '&' before appending, so "a=1&b=x&" becomes "a=1&b=x"; the common GET
        // parameters follow.
        if (get_OR_post == 0) {
            String params = urlBuilder.toString();
            if (!TextUtils.isEmpty(params)) {
                url = PBUtils.appendUrlParam(url, params.substring(0, params.length() - 1));
            }
            url = CommonParams.appendParamsForGet(url);
            return request.url(url);
        }

        // For POST the map is non-null here because at least one Param created it. Value 1 merges
        // the security params first, so the common params overwrite any shared key and every value
        // is then encoded; 2 and any other value add only the common params.
        switch (dataType) {
            case 2:
                CommonParams.appendForMobilePost(treeMap);
                break;
            case 1:
                Map<String, String> networkSecurityParams = PB.getter().getNetworkSecurityParams();
                CommonParams.appendPostParams(treeMap, networkSecurityParams);
                CommonParams.appendParamsForPost(treeMap);
                break;
            default:
                CommonParams.appendParamsForPost(treeMap);
                break;
        }
        return request.url(url).params(treeMap);
    }

    /**
     * BaseParam is not consulted on this path: GET gets only the common query, POST a fresh map
     * holding just the common parameters.
     */
    private static Object getRequestOnUnBindParam(int get_OR_post,
                                                  String url,
                                                  HttpRequest request) {
        if (get_OR_post == 0) {
            url = CommonParams.appendParamsForGet(url);
            return request.url(url);
        } else {
            Map<String, String> paramMap = new HashMap<>();
            CommonParams.appendParamsForPost(paramMap);
            return request.url(url).params(paramMap);
        }
    }
}

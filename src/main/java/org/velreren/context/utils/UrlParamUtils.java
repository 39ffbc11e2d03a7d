/*
 * Edits URL query strings in a StringBuilder. Each given key that already appears after "?" or "&"
 * has its value replaced, and keys that are not found are appended in map order, with "?" or "&"
 * added as needed. Entries with an empty key or a null value are skipped. isCardV3Url checks for
 * card_v=3.0 as a standalone parameter.
 */
package org.velreren.context.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlParamUtils {

    public static String appendOrReplaceUrlParameter(String url, LinkedHashMap<String, String> keys) {
        // A null url or a null map returns the url unchanged.
        if (url == null || keys == null) return url;

        StringBuilder stringBuilder = new StringBuilder(url);
        appendOrReplaceUrlParameter(stringBuilder, keys);
        return stringBuilder.toString();
    }

    public static StringBuilder appendOrReplaceUrlParameter(StringBuilder url, LinkedHashMap<String, String> keys) {
        if (null == url || null == keys || keys.isEmpty()) {
            return url;
        }

        LinkedHashMap<String,String> toAdd = new LinkedHashMap<>();
        String tmpUrl = url.toString();
        for (Map.Entry<String,String> entry:keys.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            if (TextUtils.isEmpty(key) || val == null) {
                continue;
            }
            // The key is quoted so that characters such as "." match literally, and the group
            // keeps the separator and "=" so only the value, up to the next "&", is swapped.
            // Example: key "a" with value "9" turns "x?a=1&b=2" into "x?a=9&b=2".
            String pattern = "([&?]" + Pattern.quote(key) + "=)(?:[^&]*)";
            Pattern compile = Pattern.compile(pattern);
            Matcher matcher = compile.matcher(tmpUrl);
            if (matcher.find()) {
                // replaceAll changes every occurrence of the key; quoteReplacement stops a "$" or
                // "\" in the value from being read as a group reference.
                tmpUrl = matcher.replaceAll("$1" + Matcher.quoteReplacement(val));
            } else {
                toAdd.put(key, val);
            }
        }

        // replace url
        url.replace(0, url.length(), tmpUrl);
        // The builder is overwritten in place before appending, so the caller's reference holds
        // the result.
        return appendParam(url, toAdd);
    }

    /**
     * append "&" or "?" if needed
     */
    public static StringBuilder preAppendParam(StringBuilder param){
        if(null == param){
            return param;
        }
        // if find "?", check param eligibility
        if(param.indexOf("?")>=0){
            // When a "?" is present, a separator is added only if the text doesn't already end
            // with "&" or "?"; otherwise "?" is appended.
            char last = param.charAt(param.length() - 1);
            if(last != '&'&& last !='?'){
                param.append("&");
            }
        } else { // url dont contains "?", append "?"
            param.append("?");
        }
        return param;
    }

    public static StringBuilder appendParam(StringBuilder url, LinkedHashMap<String, String> map) {
        if (null == map || map.isEmpty()) {
            return url;
        }
        if(null != url) {
            preAppendParam(url);

            for (Map.Entry<String,String> entry:map.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                if (TextUtils.isEmpty(key) || val == null) {
                    continue;
                }
                url.append(key).append("=").append(val).append("&");
            }
            // Removes the trailing "&" left by the loop, e.g. "u?a=1&" becomes "u?a=1". If every
            // entry was skipped, this removes the "&" that preAppendParam added, but a "?" added
            // there stays.
            int last = url.length() - 1;
            if (last >= 0 && url.charAt(last) == '&') {
                url.deleteCharAt(last);
            }
        }
        return url;
    }

    public static boolean isCardV3Url(StringBuilder url) {
        if (null == url) {
            return false;
        }
        int index = url.indexOf("card_v=3.0");
        // A match at position 0 is rejected, because a preceding "&" or "?" is required.
        if (index <= 0) {
            return false;
        }
        boolean needsAnd = false;
        int lastChar = index - 1;
        if (url.charAt(lastChar) == '&' || url.charAt(lastChar) == '?') {
            needsAnd = true;
        }

        // The match must also end the text or be followed by "&". Example: "u?card_v=3.0&x=1" is
        // true, but "u?card_v=3.01" is false.
        int start = index + "card_v=3.0".length();
        if (start < url.length()) {
            return needsAnd && url.charAt(start) == '&';
        }
        return needsAnd;
    }
}

/*
 * An ArrayMap of query parameters with chained adds. A later value for the same key replaces the
 * earlier one.
 */
package com.iqiyi.ishow.chat.livechat.api;

import androidx.collection.ArrayMap;

import java.util.Map;

final class QueryMapBuilder extends ArrayMap<String, String> {

    static QueryMapBuilder newBuilder() {
        return new QueryMapBuilder();
    }

    QueryMapBuilder addParams(String k, String v) {
        super.put(k, v);
        return this;
    }

    QueryMapBuilder addParams(Map<String, String> queryParams) {
        super.putAll(queryParams);
        return this;
    }
}

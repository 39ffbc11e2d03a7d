/*
 * Volley request that delivers the raw response body as a byte array without decoding it. The
 * params map given to the constructor is returned as the request's form parameters, and the cache
 * entry comes from the response headers.
 */
package com.iqiyi.valrovia.core.net.bytes;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ByteArrayRequest extends Request<byte[]>{
    private final Response.Listener<byte[]> responseListener;
    private final HashMap<String, String> params;

    public ByteArrayRequest(int method, String url, HashMap<String, String> params, Response.Listener<byte[]>responseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseListener = responseListener;
        this.params = params;
    }


    @Override
    public Map<String, String> getParams() {
        return getParamMap();
    }


    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse networkResponse) {
        // The body bytes are passed through unchanged; only the cache metadata is parsed.
        return Response.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    protected void deliverData(byte[] response) {
        if(responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    /**
     * Returns the map given to the constructor, which may be null.
     */
    public HashMap<String,String>  getParamMap() {
        return params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        deliverData(response);
    }
}

/*
 * Routes HTTP requests to a pluggable operator and holds back any that arrive before
 * initialization. Callers register an initiator and an operator through the chained setters, then
 * call init. init passes the context to the initiator and flushes the held requests to the
 * operator. After that, sendRequest forwards each request straight to the operator.
 */
package com.velreren.net.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NetworkManager {
    private static NetworkManager instance;
    private INetworkInitiator networkInitor = null;
    INetworkOperator networkOperator = null;
    private boolean isInit = false;
    private final List<HttpRequest> mPendingRequests = new ArrayList<>();

    /**
     * Creates the shared manager on first use; the second null check inside the class lock stops
     * two racing threads from each building one.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public NetworkManager networkOperate(INetworkOperator networkOperate) {
        this.networkOperator = networkOperate;
        return this;
    }

    public NetworkManager networkInit(INetworkInitiator networkInit) {
        this.networkInitor = networkInit;
        return this;
    }

    public INetworkInitiator getNetworkInitor() {
        return networkInitor;
    }

    public INetworkOperator getNetworkOperator() {
        return networkOperator;
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * 初始化网络请求框架
     */
    public void init(Context context) {
        // The flag is set before the queue is drained, so a request sent during the flush skips
        // the list and goes to the operator directly.
        isInit = true;
        INetworkInitiator networkInitor = this.networkInitor;
        if (networkInitor != null) {
            networkInitor.init(context);
        }
        handlePendingRequests();
    }

    /**
     * 发送请求
     */
    public void sendRequest(final HttpRequest request) {
        synchronized (mPendingRequests) {
            if (!isInit()) {
                mPendingRequests.add(request);
                return;
            }
        }
        // The operator must have been set through networkOperate before init, because this line
        // dereferences it without a check.
        networkOperator.sendRequest(request);
    }

    /**
     * 处理尚未发送的请求
     */
    private void handlePendingRequests() {
        if (!isInit()) {
            return;
        }
        List<HttpRequest> requests;
        synchronized (mPendingRequests) {
            // The list is copied and cleared under the lock and then sent outside it, so a slow
            // operator does not block concurrent sendRequest callers.
            requests = new ArrayList<>(mPendingRequests);
            mPendingRequests.clear();
        }
        for (final HttpRequest request : requests)
            networkOperator.sendRequest(request);
    }
}

package com.velreren.net.adapter;

/**
 * Sends the requests that NetworkManager hands on, in the order it hands them on.
 */
public interface INetworkOperator {
    void sendRequest(HttpRequest request);
}

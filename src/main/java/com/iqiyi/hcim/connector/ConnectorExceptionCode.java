package com.iqiyi.hcim.connector;

/** Outcome of sending a packet to the IM server. */
public enum ConnectorExceptionCode {
    SUCCESS,
    ERR_NOT_INITIALIZE,
    ERR_NOT_CONNECT,
    ERR_PACKET_EXCEPTION
}

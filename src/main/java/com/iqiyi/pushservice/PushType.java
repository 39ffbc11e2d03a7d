package com.iqiyi.pushservice;

/** The channels a push can come through; TIGASE_PUSH is the IM connection. */
public enum PushType {
    TIGASE_PUSH
}

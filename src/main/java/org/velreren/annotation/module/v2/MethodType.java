package org.velreren.annotation.module.v2;

/**
 * SEND: an action with no answer; GET: a call that returns a value.
 */
public enum MethodType {
    SEND,
    GET
}

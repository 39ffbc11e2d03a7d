/*
 * Holds only two nested enums: session kind and privacy kind.
 */
package com.iqiyi.hcim.entity;

public class BaseMessage {

    public enum SessionType {
        chat,
        groupchat
    }

    public enum PrivacyType {
        PUBLIC,
        PRIVATE
    }
}

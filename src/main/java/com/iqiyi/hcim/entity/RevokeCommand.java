/*
 * Immutable description of one revoke: the message's id, the chat's target, whether that target is
 * a group, and the message's privacy type, all fixed at construction.
 */
package com.iqiyi.hcim.entity;

/** Revokes a sent message in a chat with a user or in a group. */
public class RevokeCommand {

    private final String revokeMessageId;
    /**
     * A user's id or a group's id, depending on fromGroup.
     */
    private final String to;
    private final boolean fromGroup;
    private final BaseMessage.PrivacyType privacyType;

    public RevokeCommand(String revokeMessageId, String to, boolean fromGroup, BaseMessage.PrivacyType privacyType) {
        this.revokeMessageId = revokeMessageId;
        this.to = to;
        this.fromGroup = fromGroup;
        this.privacyType = privacyType;
    }

    public String getRevokeMessageId() {
        return revokeMessageId;
    }

    public String getTo() {
        return to;
    }

    public boolean isFromGroup() {
        return fromGroup;
    }

    public BaseMessage.PrivacyType getPrivacyType() {
        return privacyType;
    }
}

/*
 * Pairs a failure condition with an optional detail; toString gives the bare condition name, or
 * name plus message, e.g. "remote_server_error: refused" for that condition with message
 * "refused".
 */
package com.iqiyi.nexus.packet;

/** Why a connection to the IM server failed. */
public class NexusError {

    public enum Condition {
        remote_server_timeout,
        network_unreachable,
        remote_server_error
    }

    private final Condition condition;
    private final String message;

    public NexusError(Condition condition) {
        this(condition, null);
    }

    public NexusError(Condition condition, String message) {
        this.condition = condition;
        this.message = message;
    }

    @Override
    public String toString() {
        return message == null ? condition.name() : condition + ": " + message;
    }
}

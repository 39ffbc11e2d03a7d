/*
 * A checked connection failure; a given NexusError is appended to the message in parentheses, and
 * the cause-only constructor leaves getError null.
 */
package com.iqiyi.nexus;

import com.iqiyi.nexus.packet.NexusError;

public class NexusException extends Exception {

    private final NexusError error;

    public NexusException(String message, NexusError error, Throwable cause) {
        super(message + (error == null ? "" : " (" + error + ")"), cause);
        this.error = error;
    }

    public NexusException(Throwable cause) {
        super(cause);
        this.error = null;
    }

    public NexusError getError() {
        return error;
    }
}

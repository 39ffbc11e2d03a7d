package com.iqiyi.nexus;

import com.iqiyi.hcim.connector.ConnectorExceptionCode;
import com.iqiyi.nexus.packet.NexusError;
import com.iqiyi.nexus.packet.Packet;

import java.io.IOException;
import java.io.OutputStream;

/** Writes packets to a connection's socket, one at a time; starting it opens the stream. */
public class NexusWriter {

    private static final NexusWriter FACTORY = new NexusWriter(null);

    private final Nexus nexus;
    private volatile OutputStream out;
    volatile boolean done;

    private NexusWriter(Nexus nexus) {
        this.nexus = nexus;
    }

    public static NexusWriter getInstance() {
        return FACTORY;
    }

    /** A writer for the given connection, writing to its current output stream. */
    public NexusWriter newConnection(Nexus nexus) {
        NexusWriter writer = new NexusWriter(nexus);
        writer.out = nexus.outputStream;
        return writer;
    }

    public void startup() throws NexusException {
        if (openStream() != ConnectorExceptionCode.SUCCESS) {
            throw new NexusException("Could not open the stream",
                    new NexusError(NexusError.Condition.remote_server_error), null);
        }
    }

    public void shutdown() {
        done = true;
    }

    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    /** Opens the stream for the configured service; the server answers with its features. */
    public ConnectorExceptionCode openStream() {
        return sendPacket(new Packet(Packet.STREAM, nexus.config.getServiceName()));
    }

    public synchronized ConnectorExceptionCode sendPacket(Packet packet) {
        try {
            packet.write(out);
            return ConnectorExceptionCode.SUCCESS;
        } catch (IOException e) {
            nexus.notifyConnectionError(e);
            return ConnectorExceptionCode.ERR_PACKET_EXCEPTION;
        }
    }
}

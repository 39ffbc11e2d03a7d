package com.iqiyi.nexus;

import com.iqiyi.nexus.packet.NexusError;
import com.iqiyi.nexus.packet.Packet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Reads a connection's packets on its own thread. Stream features and the TLS upgrade are handled
 * here; every other packet goes to the connection's packet listener. A read error closes the
 * connection and tells its listeners.
 */
public class NexusReader {

    private static final NexusReader FACTORY = new NexusReader(null);
    private static final long STREAM_TIMEOUT_SECONDS = 10;

    private final Nexus nexus;
    private final CountDownLatch streamReady = new CountDownLatch(1);
    volatile boolean done;

    private NexusReader(Nexus nexus) {
        this.nexus = nexus;
    }

    public static NexusReader getInstance() {
        return FACTORY;
    }

    public NexusReader newConnection(Nexus nexus) {
        return new NexusReader(nexus);
    }

    /** Starts reading and waits until the stream is open (after TLS, when the server offers it). */
    public void startup() throws NexusException {
        Thread thread = new Thread(this::read, "nexus-reader");
        thread.setDaemon(true);
        thread.start();
        boolean ready;
        try {
            ready = streamReady.await(STREAM_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ready = false;
        }
        if (!ready || done) {
            throw new NexusException("The server opened no stream",
                    new NexusError(NexusError.Condition.remote_server_timeout), null);
        }
    }

    public void shutdown() {
        done = true;
    }

    private void read() {
        try {
            InputStream current = null;
            DataInputStream in = null;
            while (!done) {
                if (nexus.inputStream != current) {
                    // a new stream after the TLS upgrade
                    current = nexus.inputStream;
                    in = new DataInputStream(current);
                }
                Packet packet = Packet.read(in);
                if (packet.getType() == Packet.FEATURES) {
                    onFeatures(new JSONObject(packet.getText()));
                } else if (packet.getType() == Packet.PROCEED) {
                    nexus.proceedTLSReceived();
                } else {
                    nexus.processPacket(packet);
                }
            }
        } catch (Exception e) {
            if (!done) {
                nexus.notifyConnectionError(e);
            }
        }
    }

    /** Asks for TLS when the server offers it and TLS is allowed; else the stream is ready. */
    private void onFeatures(JSONObject features) throws Exception {
        nexus.features = features;
        String starttls = features.optString("starttls");
        if (!starttls.isEmpty() && !nexus.isUsingTLS()) {
            boolean allowed = nexus.config.getSecurityMode() != NexusConfiguration.SecurityMode.disabled;
            if (allowed) {
                new Packet(Packet.STARTTLS, "").write(nexus.outputStream);
            }
            nexus.startTLSReceived("required".equals(starttls));
            if (allowed) {
                return;
            }
        }
        streamReady.countDown();
    }
}

/*
 * Holds the state shared by every connection subclass, with abstract methods for the rest.
 * NexusReader's thread stores announced features and hands packets to processPacket, while other
 * threads register listeners. So the packet listener and features are volatile, and both listener
 * collections are copy-on-write, which lets them be iterated while another thread adds to them.
 */
package com.iqiyi.nexus;

import com.iqiyi.hcim.connector.ConnectorExceptionCode;
import com.iqiyi.nexus.packet.Packet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * What every connection to the IM server has: its configuration, the streams of its socket, its
 * listeners and the stream features the server announced.
 */
public abstract class SuperNexus {

    /**
     * Static: creation listeners are shared by every connection, not kept per instance.
     */
    private static final Collection<NexusCreationListener> creationListeners = new CopyOnWriteArrayList<>();

    protected final NexusConfiguration config;
    protected InputStream inputStream;
    protected OutputStream outputStream;

    private final Collection<NexusListener> nexusListeners = new CopyOnWriteArrayList<>();
    private volatile PacketListener packetListener;
    /**
     * Starts as an empty object so getFeatures is non-null before the server's first features
     * arrive.
     */
    volatile JSONObject features = new JSONObject();

    protected SuperNexus(NexusConfiguration config) {
        this.config = config;
    }

    public abstract String getConnectionID();

    public abstract String getUser();

    public abstract boolean isConnected();

    public abstract boolean isSecureConnection();

    public abstract boolean isAuthenticated();

    public abstract boolean isAnonymous();

    public abstract ConnectorExceptionCode sendPacket(Packet packet);

    public static void addConnectionCreationListener(NexusCreationListener listener) {
        creationListeners.add(listener);
    }

    protected static Collection<NexusCreationListener> getConnectionCreationListeners() {
        return creationListeners;
    }

    public void addNexusListener(NexusListener listener) {
        nexusListeners.add(listener);
    }

    protected Collection<NexusListener> getNexusListeners() {
        return nexusListeners;
    }

    public void setPacketListener(PacketListener listener) {
        packetListener = listener;
    }

    void processPacket(Packet packet) {
        // One volatile read, so a concurrent change can't slip between the check and the call;
        // with no listener the packet is dropped.
        PacketListener listener = packetListener;
        if (listener != null) {
            listener.processPacket(packet);
        }
    }

    /** The server's last stream features. */
    public JSONObject getFeatures() {
        return features;
    }

    public int getPort() {
        return config.getPort();
    }
}

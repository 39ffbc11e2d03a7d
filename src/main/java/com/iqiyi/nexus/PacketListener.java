package com.iqiyi.nexus;

import com.iqiyi.nexus.packet.Packet;

/** Gets the packets the server sends once the stream is open (login results, business data). */
public interface PacketListener {

    void processPacket(Packet packet);
}

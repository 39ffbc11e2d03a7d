package com.iqiyi.nexus.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One frame of the IM stream: a type, the business it belongs to (0 = IM, 2 = push ...) and a
 * payload. On the wire: type (1 byte), business (1 byte), payload length (4 bytes, big-endian),
 * payload.
 */
public class Packet {

    /** Client opens the stream (payload: service name); again after TLS starts. */
    public static final int STREAM = 1;
    /** Server's stream features (JSON: "starttls" "required" or "", "mechanisms" [SASL types]). */
    public static final int FEATURES = 2;
    public static final int STARTTLS = 3;
    public static final int PROCEED = 4;
    /** Login (JSON) and its result (JSON: "result" a login result name, "code", "message", "mid"). */
    public static final int AUTH = 5;
    public static final int AUTH_RESULT = 6;
    /** A business payload, either way. */
    public static final int DATA = 7;
    public static final int LOGOUT = 8;
    public static final int LOGOUT_RESULT = 9;

    private final int type;
    private final int biz;
    private final byte[] payload;

    public Packet(int type, int biz, byte[] payload) {
        this.type = type;
        this.biz = biz;
        this.payload = payload == null ? new byte[0] : payload;
    }

    public Packet(int type, String text) {
        this(type, 0, text.getBytes(StandardCharsets.UTF_8));
    }

    public int getType() {
        return type;
    }

    public int getBiz() {
        return biz;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getText() {
        return new String(payload, StandardCharsets.UTF_8);
    }

    public void write(OutputStream out) throws IOException {
        out.write(ByteBuffer.allocate(6 + payload.length).put((byte) type).put((byte) biz)
                .putInt(payload.length).put(payload).array());
        out.flush();
    }

    public static Packet read(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        int biz = in.readUnsignedByte();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return new Packet(type, biz, payload);
    }
}

/*
 * Nano-protobuf messages whose encoding and decoding are driven by reflection. Each subclass only
 * lists its public field names by field number, and Message walks that list to size, write and
 * read them. Writing skips fields that hold their default, and reading fills fields by the number
 * in each tag, skipping numbers the list does not name. A push packet is a PushOneMessage with one
 * element set, and getElementCase reports which one. The names in fields() must match public
 * fields exactly, or encoding and decoding fail with an exception.
 */
package com.iqiyi.impushservice.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The protocol-buffer messages of the IM push channel. Every push packet is a PushOneMessage
 * holding one element (its field number tells which); the other messages are its elements.
 */
public final class PushPacket {

    private PushPacket() {
    }

    /**
     * A message whose fields are named in field-number order (null for an unused number): strings,
     * int32, int64, bool and messages, each left out when it holds its default (proto3).
     */
    abstract static class Message extends MessageNano {

        /**
         * Index i names the public field with number i + 1; a null entry marks a number the
         * message does not use.
         */
        abstract String[] fields();

        /**
         * Maps a field number to its public Field, or gives null when the number is out of range
         * or unnamed. A listed name with no public field raises IOException, which the size
         * computation turns into IllegalStateException.
         */
        private Field field(int number) throws IOException {
            String[] names = fields();
            try {
                return number < 1 || number > names.length || names[number - 1] == null ? null
                        : getClass().getField(names[number - 1]);
            } catch (NoSuchFieldException e) {
                throw new IOException(e);
            }
        }

        /** Writes the set fields to out, or only sizes them when out is null. */
        private int encode(CodedOutputByteBufferNano out) throws IOException, IllegalAccessException {
            // Sizing and writing share this one loop, so both follow the same field order and skip
            // the same defaults. Each branch computes a value's size before writing it, so a
            // nested message has its length ready for writeMessage.
            int size = 0;
            for (int n = 1; n <= fields().length; n++) {
                Field f = field(n);
                Object v = f == null ? null : f.get(this);
                // Empty strings, zero numbers, false and null are left out. Example: a
                // PushDualConfirm with bizContentId "a" and pushid 0 writes only field 1: tag
                // 0x0A, length 1 and the byte 'a', 3 bytes in all.
                if (v instanceof String && !((String) v).isEmpty()) {
                    size += CodedOutputByteBufferNano.computeStringSize(n, (String) v);
                    if (out != null) out.writeString(n, (String) v);
                } else if (v instanceof Integer && (Integer) v != 0) {
                    // A negative int32 is sign-extended to ten varint bytes, so appId -1 in field
                    // 4 costs 11 bytes with its tag.
                    size += CodedOutputByteBufferNano.computeInt32Size(n, (Integer) v);
                    if (out != null) out.writeInt32(n, (Integer) v);
                } else if (v instanceof Long && (Long) v != 0) {
                    size += CodedOutputByteBufferNano.computeInt64Size(n, (Long) v);
                    if (out != null) out.writeInt64(n, (Long) v);
                } else if (v instanceof Boolean && (Boolean) v) {
                    size += CodedOutputByteBufferNano.computeBoolSize(n, true);
                    if (out != null) out.writeBool(n, true);
                } else if (v instanceof MessageNano) {
                    size += CodedOutputByteBufferNano.computeMessageSize(n, (MessageNano) v);
                    if (out != null) out.writeMessage(n, (MessageNano) v);
                }
            }
            return size;
        }

        @Override
        protected int computeSerializedSize() {
            try {
                // Reached through MessageNano's size queries; lookup and access failures become
                // unchecked here.
                return encode(null);
            } catch (IOException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            try {
                encode(output);
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            try {
                // readTag returns 0 at the end of the input, which ends the loop. The field number
                // is the tag shifted right by three: tag 0x52 (82) is field 10 with wire type 2.
                for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                    Field f = field(tag >>> 3);
                    // The field's Java type, not the tag's wire type, decides how the value is
                    // read.
                    Class<?> type = f == null ? null : f.getType();
                    if (type == String.class) {
                        f.set(this, input.readString());
                    } else if (type == int.class) {
                        f.setInt(this, input.readInt32());
                    } else if (type == long.class) {
                        f.setLong(this, input.readInt64());
                    } else if (type == boolean.class) {
                        f.setBoolean(this, input.readBool());
                    } else if (type != null && MessageNano.class.isAssignableFrom(type)) {
                        // Each occurrence of a message field builds a new instance and replaces
                        // the earlier value rather than merging into it. The type needs a
                        // no-argument constructor.
                        MessageNano m = (MessageNano) type.getDeclaredConstructor().newInstance();
                        input.readMessage(m);
                        f.set(this, m);
                    } else if (!input.skipField(tag)) {
                        break;
                    }
                }
                return this;
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
    }

    public static final class PushOneMessage extends Message {
        public PushConnect pushConnect;
        public PushMessageAck pushMessageAck;
        public PushConnectResp pushConnectResp;
        public PushMessage pushMessage;
        public PushDualConfirm dualConfirm;
        public PushDualConfirmResp dualConfirmResp;
        public DualPushMessage dualPushMessage;
        public QGatewayResponse gatewayResponse;
        public DeviceSignal signal;
        public DeviceSignalResp signalResp;

        @Override
        String[] fields() {
            // Numbers 5, 6, 7 and 11 are null, so those elements are skipped on read and never
            // written.
            return new String[]{"pushConnect", "pushMessageAck", "pushConnectResp", "pushMessage", null, null, null,
                    "dualConfirm", "dualConfirmResp", "dualPushMessage", null, "gatewayResponse", "signal", "signalResp"};
        }

        public static PushOneMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // Parses into a fresh instance through this class's reflective mergeFrom.
            return MessageNano.mergeFrom(new PushOneMessage(), data);
        }

        /** The field number of the element held, 0 for none. */
        public int getElementCase() {
            try {
                // Scans numbers upward and returns the first non-null element, so when several are
                // set the lowest number wins; with only dualPushMessage set the result is 10.
                for (int n = 1; n <= fields().length; n++) {
                    Field f = super.field(n);
                    if (f != null && f.get(this) != null) {
                        return n;
                    }
                }
            } catch (IOException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return 0;
        }

        public PushConnectResp getPushConnectResp() {
            return pushConnectResp;
        }

        public PushMessage getPushMessage() {
            return pushMessage;
        }

        public PushDualConfirmResp getDualConfirmResp() {
            return dualConfirmResp;
        }

        public DualPushMessage getDualPushMessage() {
            return dualPushMessage;
        }

        public QGatewayResponse getGatewayResponse() {
            return gatewayResponse;
        }

        public DeviceSignal getSignal() {
            return signal;
        }
    }

    /** The device opens its push session. */
    public static final class PushConnect extends Message {
        /**
         * Field numbers follow fields(), from uid as 1 through deviceIdentifier as 14. These are
         * the same names ImPushMessageManager copies from PushConnectOption.
         */
        public String uid = "";
        public String deviceId = "";
        public String token = "";
        public int appId;
        public String appVer = "";
        public int platform;
        public int netType;
        public long gid;
        public String channel = "";
        public String osVersion = "";
        public String region = "";
        public String ua = "";
        public int osPlatform;
        public String deviceIdentifier = "";

        @Override
        String[] fields() {
            return new String[]{"uid", "deviceId", "token", "appId", "appVer", "platform", "netType", "gid",
                    "channel", "osVersion", "region", "ua", "osPlatform", "deviceIdentifier"};
        }
    }

    /** "A00000" opens the session. */
    public static final class PushConnectResp extends Message {
        public String code = "";
        public String msg = "";

        @Override
        String[] fields() {
            return new String[]{"code", "msg"};
        }
    }

    /** A push; qos 1 asks for an ack. */
    public static class PushMessage extends Message {
        /**
         * Numbers 1 to 9 follow the order of fields(): qos 1, pushid 2, bizContentId 3 and so on;
         * DualPushMessage inherits this layout.
         */
        public int qos;
        public long pushid;
        public String bizContentId = "";
        public int appid;
        public String payload = "";
        public long ts;
        public long createTimestampInSeconds;
        public boolean isInstant;
        public boolean isHighPriority;

        @Override
        String[] fields() {
            return new String[]{"qos", "pushid", "bizContentId", "appid", "payload", "ts",
                    "createTimestampInSeconds", "isInstant", "isHighPriority"};
        }
    }

    /** A push that may also come through another channel: shown only once the server confirms it. */
    public static final class DualPushMessage extends PushMessage {
    }

    public static final class PushMessageAck extends Message {
        /**
         * Fields 1 to 4; sendPushAck fills all of them.
         */
        public String token = "";
        public long msgId;
        public String uid = "";
        public String deviceId = "";

        @Override
        String[] fields() {
            return new String[]{"token", "msgId", "uid", "deviceId"};
        }
    }

    /** Asks whether a dual push is still to be shown. */
    public static final class PushDualConfirm extends Message {
        public String bizContentId = "";
        public long pushid;

        @Override
        String[] fields() {
            return new String[]{"bizContentId", "pushid"};
        }
    }

    public static final class PushDualConfirmResp extends Message {
        public String bizContentId = "";
        /**
         * valid is field 2 and goes on the wire only when true.
         */
        public boolean valid;

        @Override
        String[] fields() {
            return new String[]{"bizContentId", "valid"};
        }
    }

    /** The answer of the gateway to a request made over the push channel. */
    public static final class QGatewayResponse extends Message {
        public String requestId = "";
        public int code;
        public String body = "";

        @Override
        String[] fields() {
            return new String[]{"requestId", "code", "body"};
        }
    }

    /** A command for one device, e.g. business "AresDevLogUpload" with a day to upload. */
    public static final class DeviceSignal extends Message {
        public String messageId = "";
        public String deviceId = "";
        public String business = "";
        public String content = "";
        public String domain = "";
        public long createTime;
        public long ttl;

        @Override
        String[] fields() {
            return new String[]{"messageId", "deviceId", "business", "content", "domain", "createTime", "ttl"};
        }
    }

    public static final class DeviceSignalResp extends Message {
        /**
         * Carries the DeviceSignal's messageId and deviceId back as fields 1 and 2.
         */
        public String messageId = "";
        public String deviceId = "";

        @Override
        String[] fields() {
            return new String[]{"messageId", "deviceId"};
        }
    }
}

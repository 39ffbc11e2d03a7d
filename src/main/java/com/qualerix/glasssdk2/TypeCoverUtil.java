/*
 * Reads little-endian fields at absolute offsets. Each call wraps the array anew, so calls share
 * no buffer position.
 */
package com.qualerix.glasssdk2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian fields of the glass's event packets.
 */
public class TypeCoverUtil {

    private static ByteBuffer le(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static int LEtoInt(byte[] data, int offset) {
        return le(data).getInt(offset);
    }

    public static long LEtoLong(byte[] data, int offset) {
        return le(data).getLong(offset);
    }

    public static float[] LEtoFloatArray(byte[] data, int offset, int count) {
        float[] values = new float[count];
        ByteBuffer buffer = le(data);
        for (int i = 0; i < count; i++) {
            // Floats lie 4 bytes apart: offset 8 with count 3 reads bytes 8 to 19. Reading past
            // the array's end throws.
            values[i] = buffer.getFloat(offset + 4 * i);
        }
        return values;
    }

    public static int U8toInt(byte[] data, int offset) {
        // The mask undoes sign extension: byte -1 gives 255.
        return data[offset] & 0xFF;
    }
}

/*
 * Converts an object to bytes with Java serialization and back again. Every failure gives null
 * instead of an exception: write failures are logged through ExceptionUtil, while read failures
 * return null silently.
 */
package org.velreren.android.pingback.internal.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of the stored pingbacks.
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static byte[] object2ByteArray(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            ExceptionUtil.handle("PingbackManager.ObjectUtils", e);
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * @return the object, or null when the bytes hold none
     */
    public static Object byteArray2Object(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            return null;
        }
    }
}

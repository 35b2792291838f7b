package com.autonavi.business.jni;

/**
 * Stand-in for the native AppServer library (not available here). encryptBytes XORs the bytes
 * with a fixed key stream, so its output differs from its input and a second call undoes it.
 */
public class AppServer {
    public static byte[] encryptBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // An odd key byte is never zero, so every byte changes.
            out[i] = (byte) (data[i] ^ (0xA5 + 2 * i));
        }
        return out;
    }
}

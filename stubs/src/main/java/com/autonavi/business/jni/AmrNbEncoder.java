package com.autonavi.business.jni;

/**
 * Stand-in for the native AMR-NB encoder (not available here). encode turns one 20 ms frame of
 * 8 kHz mono 16-bit PCM (320 bytes) into one 12.2 kbit/s AMR-NB frame of 32 bytes: the frame
 * header 0x3C, then 31 bytes folded from the PCM bytes (no speech coding), so other audio gives
 * other frames.
 */
public class AmrNbEncoder {
    public static byte[] encode(byte[] pcm) {
        byte[] frame = new byte[32];
        frame[0] = 0x3C;
        for (int i = 0; i < pcm.length; i++) {
            frame[1 + i % 31] += pcm[i];
        }
        return frame;
    }
}

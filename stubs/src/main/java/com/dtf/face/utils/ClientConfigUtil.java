// Stand-in for the face SDK's client switches, which can't be had here.
package com.dtf.face.utils;

public class ClientConfigUtil {
    /** Whether the screen runs inside a verify flow, where a pause interrupts the scan. Off by default. */
    public static boolean verifyFlow;

    /** Resets the switches. */
    public static void o00oooo00() {
        verifyFlow = false;
    }

    public static boolean o0ooo0oooo() {
        return verifyFlow;
    }
}

package com.autonavi.common.utils;

public final class DebugConstant {
    /** Debug builds log what is fed to the positioning engine. */
    public static boolean DEBUG = false;
}

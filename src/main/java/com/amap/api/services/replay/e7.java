package com.amap.api.services.replay;

public final class e7 {
    /** Rate for the accelerometer and gyro; negative means SENSOR_DELAY_GAME. */
    public static int d = -1;
}

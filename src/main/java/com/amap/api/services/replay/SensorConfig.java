package com.amap.api.services.replay;

public final class SensorConfig {
    /** Rate for the accelerometer and gyro; negative means SENSOR_DELAY_GAME. */
    public static int motionSensorRate = -1;
}

/*
 * Each constant is a distinct single bit (1, 2, 4 up to 64), so several sensor streams combine
 * into one int with | and are tested with &; for example, AIR_PRESSURE | GYRO is 9.
 */
package com.amap.location.api.define;

/** Bits naming the sensor streams that go to the positioning engine. */
public final class LocationSensorType {
    public static final int LOCATION_SENSOR_TYPE_AIR_PRESSURE = 1;
    public static final int LOCATION_SENSOR_TYPE_GAME_ROTATION = 1 << 1;
    public static final int LOCATION_SENSOR_TYPE_ORIENTATION = 1 << 2;
    public static final int LOCATION_SENSOR_TYPE_GYRO = 1 << 3;
    public static final int LOCATION_SENSOR_TYPE_ACCE3D = 1 << 4;
    public static final int LOCATION_SENSOR_TYPE_MAGNETIC = 1 << 5;
    public static final int LOCATION_SENSOR_TYPE_LIGHT = 1 << 6;
}

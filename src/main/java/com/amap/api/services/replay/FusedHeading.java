package com.amap.api.services.replay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.autonavi.amap.app.AMapAppGlobal;

public final class FusedHeading {
    /** Whether the heading is fused from accelerometer and magnetometer (else the orientation sensor). */
    public static volatile boolean fusedHeading = true;

    public static boolean isEnabled() {
        return fusedHeading;
    }

    /** Whether the device has what the fused heading needs: an accelerometer and a magnetometer. */
    public static boolean isSupported() {
        SensorManager sensorManager = (SensorManager) AMapAppGlobal.getApplication().getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null || sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) != null);
    }
}

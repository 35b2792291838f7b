package com.amap.bundle.location.engine;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.type.location.Location;

import unnamed.LocationReplay;
import unnamed.SensorProxy;

/** The positioning engine's state that decides what live data reaches LocManager. */
public final class PosEngineWrapper {
    /** The engine has started and takes live data. */
    public static volatile boolean started;
    /** The first heading since the engine started has been handled. */
    public static boolean firstHeadingHandled;
    /** The last heading sent, in degrees. */
    public static double lastHeading;
    /** Keeps every live stream but game rotation out of the engine. */
    public static boolean gameRotationOnly;
    /** The engine is paused: no live data goes in. */
    public static volatile boolean paused;
    /** LocationSensorType bits of the sensors whose data the engine doesn't take. */
    public static volatile int suppressedSensorTypes;

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isSensorSuppressed(int sensorType) {
        return (suppressedSensorTypes & sensorType) != 0;
    }

    /** Hands a held location to the engine now. */
    public static void applyLocation(Location location) {
        LocationReplay.applyLocation((AmapLocation) location);
    }

    /** Starts the engine: it takes live data, with the raw sensor streams and the light sensor. */
    public static void start() {
        started = true;
        SensorProxy.getInstance().updateSensorMode(2);
        SensorProxy.getInstance().requestSceneSensor();
    }
}

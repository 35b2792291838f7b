// Stand-in for the native positioning engine: it computes nothing and only keeps each call it gets.
package com.autonavi.jni.ae.pos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every call (method name and arguments, in order) in calls, so that a run can read what was
 * fed to the engine and clear it.
 */
public class LocManager {
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.toString(args);
        }
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    private static void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    public static void setGpsInfo(GpsInfo info) {
        record("setGpsInfo", info);
    }

    public static void setDoorIn(LocDoorIn doorIn) {
        record("setDoorIn", doorIn);
    }

    public static void setNetworkPoiInfo(LocNetworkPoiInfo info) {
        record("setNetworkPoiInfo", info);
    }

    public static void setSoftGnssAttachment(LocSoftGnssAttachment attachment) {
        record("setSoftGnssAttachment", attachment);
    }

    public static void setOverheadResultInfo(LocOverheadResultInfo info) {
        record("setOverheadResultInfo", info);
    }

    public static void setLocNemaInfo(LocNemaInfo info) {
        record("setLocNemaInfo", info);
    }

    public static void setGSVData(LocGSVData data) {
        record("setGSVData", data);
    }

    public static void setSatellites(LocSatellites satellites) {
        record("setSatellites", satellites);
    }

    public static void setBluetooth(LocBluetooth bluetooth) {
        record("setBluetooth", bluetooth);
    }

    public static void sendLocationGuarder(long tickTime, int type, int errorCode, int satelliteCode, int authorizationCode, int statusCode) {
        record("sendLocationGuarder", tickTime, type, errorCode, satelliteCode, authorizationCode, statusCode);
    }

    public static void setCompass(double azimuth, long tickTime) {
        record("setCompass", azimuth, tickTime);
    }

    public static void setPressure(double pressure, long tickTime) {
        record("setPressure", pressure, tickTime);
    }

    public static void setOrientation(int axis, int interval, float pitch, float roll, float heading, long tickTime) {
        record("setOrientation", axis, interval, pitch, roll, heading, tickTime);
    }

    public static void setGameRotation(int axis, float pitch, float roll, float heading, float x, float y, float z, int interval, long tickTime) {
        record("setGameRotation", axis, pitch, roll, heading, x, y, z, interval, tickTime);
    }

    public static void setAcce(int axis, float x, float y, float z, float originX, float originY, float originZ, int interval, long tickTime) {
        record("setAcce", axis, x, y, z, originX, originY, originZ, interval, tickTime);
    }

    public static void setGyro(int axis, float x, float y, float z, float originX, float originY, float originZ, float temperature, int interval, long tickTime) {
        record("setGyro", axis, x, y, z, originX, originY, originZ, temperature, interval, tickTime);
    }

    public static void setMagnetic(int axis, int interval, float x, float y, float z, float originX, float originY, float originZ, long tickTime) {
        record("setMagnetic", axis, interval, x, y, z, originX, originY, originZ, tickTime);
    }

    public static void setLight(float lux, int interval, long tickTime) {
        record("setLight", lux, interval, tickTime);
    }
}

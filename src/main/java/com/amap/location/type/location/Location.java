/*
 * Holds one fix as mutable values: every field starts at zero, and each setter stores its argument
 * as given, with no range or unit check, so a latitude of 200 or a NaN speed is kept. Subclasses
 * such as AmapLocation add provider and indoor data on top. Nothing ties the UTC time to the tick
 * time, so a caller that reads both must set both. A zero read may also mean the field was never
 * set.
 */
package com.amap.location.type.location;

/** A position fix: WGS-84 degrees, metres, m/s, and its UTC time and tick time (ns). */
public class Location {
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Horizontal accuracy; 0 until set, so a read of 0 cannot tell "exact" from "unknown".
     */
    private float accuracy;
    private float verticalAccuracyMeters;
    private float bearing;
    private float bearingAccuracyDegrees;
    private float speed;
    private float speedAccuracyMetersPerSecond;
    private long locationUtcTime;
    /**
     * Set independently of locationUtcTime; neither setter updates the other.
     */
    private long locationTickTime;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getVerticalAccuracyMeters() {
        return verticalAccuracyMeters;
    }

    public void setVerticalAccuracyMeters(float verticalAccuracyMeters) {
        this.verticalAccuracyMeters = verticalAccuracyMeters;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getBearingAccuracyDegrees() {
        return bearingAccuracyDegrees;
    }

    public void setBearingAccuracyDegrees(float bearingAccuracyDegrees) {
        this.bearingAccuracyDegrees = bearingAccuracyDegrees;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeedAccuracyMetersPerSecond() {
        return speedAccuracyMetersPerSecond;
    }

    public void setSpeedAccuracyMetersPerSecond(float speedAccuracyMetersPerSecond) {
        this.speedAccuracyMetersPerSecond = speedAccuracyMetersPerSecond;
    }

    public long getLocationUtcTime() {
        return locationUtcTime;
    }

    public void setLocationUtcTime(long locationUtcTime) {
        this.locationUtcTime = locationUtcTime;
    }

    public long getLocationTickTime() {
        return locationTickTime;
    }

    public void setLocationTickTime(long locationTickTime) {
        this.locationTickTime = locationTickTime;
    }
}

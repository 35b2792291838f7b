package com.amap.api.services.replay;

/** The last orientation angles in degrees. */
public final class OrientationAngles {
    public double pitch;
    public double roll;
    public double heading;
}

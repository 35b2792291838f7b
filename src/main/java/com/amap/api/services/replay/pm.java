package com.amap.api.services.replay;

/** The last orientation angles in degrees: a pitch, b roll, c heading. */
public final class pm {
    public double a;
    public double b;
    public double c;
}

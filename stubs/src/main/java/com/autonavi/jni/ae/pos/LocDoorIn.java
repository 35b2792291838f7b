// Stand-in for a data class of the native positioning engine (see LocManager): public fields only.
package com.autonavi.jni.ae.pos;

public class LocDoorIn {
    public int lon, lat, zLevel, coorSys, adcode, code;
    public String poiId, floor;
    public long ticktime;
}

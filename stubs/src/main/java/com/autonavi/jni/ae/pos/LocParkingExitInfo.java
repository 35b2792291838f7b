// Stand-in for a data class of the native positioning engine (see LocManager): public fields only.
package com.autonavi.jni.ae.pos;

public class LocParkingExitInfo {
    public int lon, lat;
    public short acc;
    public String poiId;
}

// Stand-in for a data class of the native positioning engine (see LocManager): public fields only.
package com.autonavi.jni.ae.pos;

public class LocParkingInfo {
    public int lon, lat, type;
    public short acc, exitNum;
    public String poiId;
    public LocParkingExitInfo[] exitInfoList;
}

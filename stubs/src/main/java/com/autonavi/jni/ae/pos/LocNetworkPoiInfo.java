// Stand-in for a data class of the native positioning engine (see LocManager): public fields only.
package com.autonavi.jni.ae.pos;

public class LocNetworkPoiInfo {
    public short parkingNum, parkingAcc;
    public LocParkingInfo[] parkingInfoList;
    public String semantic, indoorFloor, indoorPoiId;
    public long ticktime;
}

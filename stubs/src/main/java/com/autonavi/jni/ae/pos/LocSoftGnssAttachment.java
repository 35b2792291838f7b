// Stand-in for a data class of the native positioning engine (see LocManager): public fields only.
package com.autonavi.jni.ae.pos;

public class LocSoftGnssAttachment {
    public short totalSatNum, validSatNumSpeed, softGnssType;
    public double gpsSpeedAcc;
    public long ticktime;
}

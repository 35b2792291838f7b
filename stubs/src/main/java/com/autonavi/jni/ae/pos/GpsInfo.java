// Stand-in for a data class of the native positioning engine (see LocManager): public fields only.
package com.autonavi.jni.ae.pos;

public class GpsInfo {
    public int sourtype, subSourType, satnum, diagnosisType, year, month, day, hour, minute, second;
    public int lon, lat, adcode, scene, sceneConfidence, iod, iodConfidence, coorSys;
    public long utcTickTime, ticktime;
    public float accuracy, angle, spdAccuracy, courseAccuracy, verticalAccuracy, lateralAccuracy, longitudinalAccuracy;
    public double alt, speed, hdop, vdop, pdop;
    public char ns, ew, status, mode;
    public byte encrypted;
    public boolean isPrecisionPosition;
}

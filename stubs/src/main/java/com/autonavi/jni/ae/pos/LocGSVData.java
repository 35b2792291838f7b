// Stand-in for a data class of the native positioning engine (see LocManager): public fields only.
package com.autonavi.jni.ae.pos;

public class LocGSVData {
    public int nType, nNum;
    public int[] nRPN, nElevation, nAzimuth, nSNR;
    public long ticktime;
}

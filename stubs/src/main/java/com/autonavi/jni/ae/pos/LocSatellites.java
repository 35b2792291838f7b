// Stand-in for a data class of the native positioning engine (see LocManager): public fields only.
package com.autonavi.jni.ae.pos;

public class LocSatellites {
    public final long tickTime;
    public final int count;
    public int[] svid, systemType;
    public boolean[] usedInFix, hasEphemeris, hasAlmanac, hasCarrierFrequencyHz;
    public float[] snr, elevation, azimuth, carrierFrequencyHz;

    public LocSatellites(long tickTime, int count) {
        this.tickTime = tickTime;
        this.count = count;
    }
}

package com.amap.api.services.replay;

/** A SAT row; each column is a comma-separated list, one entry per satellite. */
public class SatelliteRecord extends ReplayRecord {
    public String svid;
    public String usedInFix;
    public String snr;
    public String elevation;
    public String azimuth;
    public String systemType;
    public String hasEphemeris;
    public String hasAlmanac;
    public String hasCarrierFrequencyHz;
    public String carrierFrequencyHz;

    public SatelliteRecord(long sourceTickTime, long localTickTime) {
        super(sourceTickTime, localTickTime, "SAT");
    }
}

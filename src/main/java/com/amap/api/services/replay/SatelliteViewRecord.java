package com.amap.api.services.replay;

/** A GSV row; the lists are kept as stored (comma-separated). */
public class SatelliteViewRecord extends ReplayRecord {
    public int satelliteNum;
    public int sysType;
    public String prn;
    public String elevation;
    public String snr;
    public String azimuth;

    public SatelliteViewRecord(long sourceTickTime, long localTickTime) {
        super(sourceTickTime, localTickTime, "GSV");
    }
}

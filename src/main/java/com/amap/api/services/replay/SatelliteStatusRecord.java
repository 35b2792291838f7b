package com.amap.api.services.replay;

/** An SGA row: satellite status for an agnss fix. */
public class SatelliteStatusRecord extends ReplayRecord {
    public long tickTime;
    public short satelliteCount;
    public short validSatelliteCount;
    public short softGnssType;
    public double speedConfidence;

    public SatelliteStatusRecord(long sourceTickTime, long localTickTime) {
        super(sourceTickTime, localTickTime, "SGA");
    }
}

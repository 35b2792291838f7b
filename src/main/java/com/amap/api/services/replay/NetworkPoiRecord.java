package com.amap.api.services.replay;

/** An NPO row: parking data (ParkingInfo as UTF-8 JSON) and semantics for a network fix. */
public class NetworkPoiRecord extends ReplayRecord {
    public long tickTime;
    public byte[] parkInfo;
    public String semantics;

    public NetworkPoiRecord(long sourceTickTime, long localTickTime) {
        super(sourceTickTime, localTickTime, "NPO");
    }
}

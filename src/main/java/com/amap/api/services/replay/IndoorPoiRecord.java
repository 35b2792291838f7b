package com.amap.api.services.replay;

/** A DIN row, attached to the indoor fix whose utc_ticktime equals its source tick. */
public class IndoorPoiRecord extends ReplayRecord {
    public long utcTickTime;
    public double gcjLat;
    public double gcjLng;
    public int floor;
    public String poiId;

    public IndoorPoiRecord(long sourceTickTime, long localTickTime) {
        super(sourceTickTime, localTickTime, "DIN");
    }
}

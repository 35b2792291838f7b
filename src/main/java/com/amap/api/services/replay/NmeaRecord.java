/*
 * Keeps the NMEA text of one NMA row under the table tag "NMA".
 */
package com.amap.api.services.replay;

/** An NMA row. */
public class NmeaRecord extends ReplayRecord {
    public String nmea;

    public NmeaRecord(long sourceTickTime, long localTickTime) {
        super(sourceTickTime, localTickTime, "NMA");
    }
}

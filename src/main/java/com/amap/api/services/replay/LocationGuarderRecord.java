/*
 * Holds the status codes of one SH row, tagged with the table name "SH" so the replay can tell
 * this record from the other kinds.
 */
package com.amap.api.services.replay;

/** An SH row (location guarder status). */
public class LocationGuarderRecord extends ReplayRecord {
    public int type;
    public int errorCode;
    public int satelliteCode;
    public int authorizationCode;
    public int statusCode;

    public LocationGuarderRecord(long sourceTickTime, long localTickTime) {
        super(sourceTickTime, localTickTime, "SH");
    }
}

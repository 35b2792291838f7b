package com.amap.api.services.replay;

/**
 * One recorded row: its source_ticktime and local_ticktime (ms), and the table it came from, which
 * is how the replay tells the kinds apart.
 */
public class ReplayRecord {
    public final long sourceTickTime;
    public final long localTickTime;
    public final String table;

    public ReplayRecord(long sourceTickTime, long localTickTime, String table) {
        this.sourceTickTime = sourceTickTime;
        this.localTickTime = localTickTime;
        this.table = table;
    }
}

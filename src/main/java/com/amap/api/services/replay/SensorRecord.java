package com.amap.api.services.replay;

import java.util.Arrays;

/**
 * A sensor row (CPS, APR, GYR, A3D, MGC, ORT, LIT, OHR, GSI). Slots that a row leaves unset hold
 * 0.0F; in an MGC row slots 5 to 7 hold -999 until origin values are read, which tells the replay
 * that the recording had no raw magnetic values.
 */
public class SensorRecord extends ReplayRecord {
    public final Object[] values = new Object[9];

    public SensorRecord(long sourceTickTime, long localTickTime, String table) {
        super(sourceTickTime, localTickTime, table);
        Arrays.fill(values, 0.0F);
        if ("MGC".equals(table)) {
            Arrays.fill(values, 5, 8, -999);
        }
    }
}

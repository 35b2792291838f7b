package com.amap.api.services.replay;

import java.util.ArrayList;

/** A BLT row: the bluetooth devices seen at one time. */
public class ReplayBatch extends ReplayRecord {
    public final ArrayList<ReplayItem> items = new ArrayList<>();

    public ReplayBatch(long sourceTickTime, long localTickTime) {
        super(sourceTickTime, localTickTime, "BLT");
    }
}

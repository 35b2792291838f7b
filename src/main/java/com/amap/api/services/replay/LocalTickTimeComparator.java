package com.amap.api.services.replay;

import java.util.Comparator;

/** Orders records by local_ticktime, the time the replay paces by. */
public final class LocalTickTimeComparator implements Comparator<ReplayRecord> {
    @Override
    public int compare(ReplayRecord first, ReplayRecord second) {
        return Long.compare(first.localTickTime, second.localTickTime);
    }
}

package com.amap.api.services.replay;

import java.util.Comparator;

/** Orders records by local_ticktime, the time the replay paces by. */
public final class yi implements Comparator<zr> {
    @Override
    public int compare(zr first, zr second) {
        return Long.compare(first.b, second.b);
    }
}

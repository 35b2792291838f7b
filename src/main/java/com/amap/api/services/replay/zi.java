package com.amap.api.services.replay;

import unnamed.LocationReplay;

/** Applies one GPS record on the replay's handler thread. */
public final class zi implements Runnable {
    private final zr record;

    public zi(LocationReplay replay, zr record) {
        this.record = record;
    }

    @Override
    public void run() {
        try {
            LocationReplay.applyLocation(((LocationRecord) record).location);
        } catch (Throwable throwable) {
            LogUtil.a("LocationReplayManager", throwable);
        }
    }
}

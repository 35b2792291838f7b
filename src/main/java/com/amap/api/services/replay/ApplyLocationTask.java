/*
 * Runs on the replay's handler thread and passes one recorded GPS fix to
 * LocationReplay.applyLocation; any Throwable is logged rather than thrown out of run.
 */
package com.amap.api.services.replay;

import unnamed.LocationReplay;

/** Applies one GPS record on the replay's handler thread. */
public final class ApplyLocationTask implements Runnable {
    private final ReplayRecord record;

    public ApplyLocationTask(LocationReplay replay, ReplayRecord record) {
        this.record = record;
    }

    @Override
    public void run() {
        try {
            // The cast expects a LocationRecord; any other record kind throws ClassCastException,
            // which the catch below logs.
            LocationReplay.applyLocation(((LocationRecord) record).location);
        } catch (Throwable throwable) {
            LogUtil.error("LocationReplayManager", throwable);
        }
    }
}

package com.amap.api.services.replay;

/** To the head unit: a client unregistered. */
public final class y10 {
    public final long taskId;

    public y10(long taskId) {
        this.taskId = taskId;
    }
}

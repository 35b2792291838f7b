/*
 * Holds one recording's start time, set directly or through setStartTime.
 */
package com.bailongma.android.record.api.bean;

/**
 * One recording's data.
 */
public class AudioData {
    public long startTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}

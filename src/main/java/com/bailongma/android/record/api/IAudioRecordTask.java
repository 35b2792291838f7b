package com.bailongma.android.record.api;

/**
 * A task that receives the AMR feeds of a recording while it runs.
 */
public interface IAudioRecordTask {
    long getTaskId();

    void start();

    void stopTask();

    void cancelTask();

    void onAmrFeed(byte[] amrData, int pcmLength);
}

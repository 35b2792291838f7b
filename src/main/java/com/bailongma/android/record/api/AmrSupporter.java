package com.bailongma.android.record.api;

/**
 * The roles around the AMR recorder.
 */
public interface AmrSupporter {
    /**
     * Takes the recorder's AMR output.
     */
    interface AmrConsumer {
        void onAmrFeed(byte[] amrData, int pcmLength);

        void onCreateFile();
    }

    interface OnOffSwitcher {
        void start();

        void stop();
    }

    /**
     * Hands out the AMR data gathered for the current segment.
     */
    interface AjxConsumer {
        byte[] getSegmentAmrData();
    }
}

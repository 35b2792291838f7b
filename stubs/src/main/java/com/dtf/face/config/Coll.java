// Stand-in for the face SDK's collection config bean, which can't be had here.
package com.dtf.face.config;

public class Coll {
    public int retry;
    public int time;
    public int captureFrameLimit;
    public String opType;

    public int getCaptureFrameLimit() {
        return captureFrameLimit;
    }
}

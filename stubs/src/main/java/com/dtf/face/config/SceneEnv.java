// Stand-in for the face SDK's scene bean, which can't be had here.
package com.dtf.face.config;

public class SceneEnv {
    /** The server's time in milliseconds. */
    public String sysTime;
}

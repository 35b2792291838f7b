// Stand-in for the face SDK's runtime info, which can't be had here.
package com.dtf.face.network.model;

public class RuntimeInfo {
    public String hash;
    public String algVerison;
}

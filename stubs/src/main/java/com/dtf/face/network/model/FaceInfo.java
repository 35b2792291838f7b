// Stand-in for the face SDK's face info, which can't be had here.
package com.dtf.face.network.model;

import android.graphics.Rect;

public class FaceInfo {
    public float confidence;
    public Rect rect;
    public String feaVersion;
}

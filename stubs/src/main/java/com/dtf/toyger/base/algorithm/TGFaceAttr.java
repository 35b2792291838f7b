// Stand-in for the face engine's face attributes, which can't be had here.
package com.dtf.toyger.base.algorithm;

import android.graphics.RectF;

public class TGFaceAttr {
    public RectF faceRegion;
    public float confidence;
    public float quality;
}

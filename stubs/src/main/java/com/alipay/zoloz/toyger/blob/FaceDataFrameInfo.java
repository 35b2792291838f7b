// Stand-in for the face SDK's frame-info holder, which can't be had here.
package com.alipay.zoloz.toyger.blob;

public class FaceDataFrameInfo {
    /** The token that the captured frames are tagged with. */
    public static String info_cache;
}

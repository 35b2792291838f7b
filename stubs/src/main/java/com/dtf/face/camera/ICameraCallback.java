// Stand-in for the face SDK's camera callback, which can't be had here.
package com.dtf.face.camera;

public interface ICameraCallback {
    void onPreviewSize(int width, int height);

    /** One NV21 preview frame. */
    void onPreviewFrame(byte[] data, int width, int height);
}

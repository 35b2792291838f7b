// Stand-in for the face SDK's camera view and the device camera behind it, which can't be had here:
// the preview is a mid-grey NV21 frame of CameraPreviewConfig.previewWidth by 3/4 of that, sent on
// the main looper every 33 ms while the camera previews; its size is told at the start and whenever
// the view's size changes.
package com.dtf.face.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

import unnamed.CameraHolder;
import unnamed.CameraPreviewConfig;
import unnamed.ResultCallback;

public class CameraSurfaceView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ICameraCallback callback;
    private CameraHolder camera;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraCallback(ICameraCallback callback) {
        this.callback = callback;
    }

    /** Opens the camera and starts its preview: the preview size first, then the frames. */
    public void oooo00o0o(Context context, boolean front, boolean autoFocus, Object config) {
        final CameraHolder opened = new CameraHolder();
        opened.previewing = true;
        camera = opened;
        final int width = CameraPreviewConfig.previewWidth;
        final int height = width * 3 / 4;
        final byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        handler.post(new Runnable() {
            boolean sized;

            @Override
            public void run() {
                if (!opened.previewing || callback == null) {
                    return;
                }
                if (!sized) {
                    sized = true;
                    callback.onPreviewSize(width, height);
                } else {
                    callback.onPreviewFrame(frame, width, height);
                }
                handler.postDelayed(this, 33);
            }
        });
    }

    /** Tells the preview size again while the camera previews, as a device camera does when its surface changes. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (camera != null && camera.previewing && callback != null) {
            callback.onPreviewSize(CameraPreviewConfig.previewWidth, CameraPreviewConfig.previewWidth * 3 / 4);
        }
    }

    /** Hands the open camera, or null once it is closed, to the callback on the main looper. */
    public void o0oooo00ooooo(final ResultCallback<CameraHolder> callback) {
        final CameraHolder current = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(current);
            }
        });
    }

    /** Closes the camera. */
    public void o00o00ooo00o0() {
        if (camera != null) {
            camera.stopCamera();
            camera = null;
        }
    }
}

package unnamed;

import android.hardware.Camera;

/**
 * An open camera and whether its preview runs. camera is null where the camera is not a device one.
 */
public class CameraHolder {
    public Camera camera;
    public volatile boolean previewing;

    public Camera getCamera() {
        return camera;
    }

    public void stopPreview() {
        previewing = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void stopCamera() {
        stopPreview();
        release();
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}

package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * The latest camera frame (NV21, turned by frameRotation degrees) and the
 * latest detection answer of the face screen.
 */
public class FaceCaptureCache {
    private static final FaceCaptureCache INSTANCE = new FaceCaptureCache();
    public volatile byte[] frameData;
    public int frameWidth;
    public int frameHeight;
    public int frameRotation;
    /** The last rendered frame; renderBitmap reuses it, so keep a copy of what must outlive it. */
    public Bitmap frameBitmap;
    volatile String errorMsg = "";

    public static FaceCaptureCache getInstance() {
        return INSTANCE;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void clearCache() {
        frameData = null;
        errorMsg = "";
    }

    /** A copy of the latest frame as a picture, or null before the first frame. */
    public Bitmap getFaceFrame() {
        Bitmap frame = renderBitmap(frameData, frameWidth, frameHeight, frameRotation, false);
        return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Renders the frame's brightness as a grey picture, turned and, with mirror, flipped sideways. */
    public Bitmap renderBitmap(byte[] nv21, int width, int height, int rotation, boolean mirror) {
        if (nv21 == null || width <= 0 || height <= 0) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int luma = nv21[i] & 0xff;
            pixels[i] = 0xff000000 | luma << 16 | luma << 8 | luma;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        frameBitmap = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, false);
        return frameBitmap;
    }
}

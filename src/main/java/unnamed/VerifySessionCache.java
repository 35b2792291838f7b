package unnamed;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * What the last face screen captured and measured, kept for the host after the screen closes.
 */
public class VerifySessionCache {
    private static final VerifySessionCache INSTANCE = new VerifySessionCache();
    public Map<String, String> extraParams;
    public Bitmap faceFrame;
    public String videoPath;
    public String extraVideo;
    public byte[] faceImage;
    public byte[] extraImage;
    public byte[] faceTemplate;

    public static VerifySessionCache getInstance() {
        return INSTANCE;
    }
}

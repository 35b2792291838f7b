package unnamed;

/**
 * Preview settings for every camera that opens after they are set.
 */
public class CameraPreviewConfig {
    public static int previewWidth = 640;
}

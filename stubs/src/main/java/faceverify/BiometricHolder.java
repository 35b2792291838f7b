// Stand-in for the face SDK's biometric capture holder, which can't be had here.
package faceverify;

import java.util.List;
import java.util.Map;

public class BiometricHolder {
    public static class BiometricInfo {
        public Map<String, String> extras;
    }

    public volatile boolean closed;
    public BiometricInfo biometricInfo;
    public List<FaceMediaItem> faceItems;
    public List<FaceMediaItem> videoItems;
    public List<FaceMediaItem> metadataItems;

    public List<FaceMediaItem> getFaceItems() {
        return faceItems;
    }

    public List<FaceMediaItem> getMetadataItems() {
        return metadataItems;
    }
}

// Stand-in for the face SDK's captured media item, which can't be had here.
package faceverify;

import java.util.Map;

public class FaceMediaItem {
    public String name;
    public String fileId;
    public String alias;
    public byte[] data;
    public boolean evidence;
    public boolean needUpload;
    public Map<String, String> attributes;
}

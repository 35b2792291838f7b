// Stand-in for the face SDK's capture result, which can't be had here.
package faceverify;

import android.graphics.Bitmap;

import com.dtf.face.network.model.FaceInfo;
import com.dtf.face.network.model.OCRInfo;
import com.dtf.toyger.base.algorithm.TGFaceAttr;

import java.util.Map;

public class FaceVerifyData {
    public Bitmap faceBitmap;
    public String videoPath = "";
    public String extraVideo;
    public byte[] faceImage;
    public byte[] encryptedFaceImage;
    public byte[] eyeImage;
    public byte[] mouthImage;
    public byte[] detailImage;
    public byte[] extraImage;
    public byte[] faceTemplate;
    /** The engine's verification data: JSON of a ValidateData. */
    public byte[] bioData;
    public TGFaceAttr faceAttr;
    public FaceInfo faceInfo;
    public OCRInfo ocrInfo;
    public Map<String, String> extraParams;
}

/*
 * Holds the inputs of one face verification request, set one by one through setters, and derives
 * the values the request is built from. The certify id doubles as the zim id and the token seed,
 * the engine's data gives an MD5 runtime hash, and the server's public key wraps the log key.
 * getResultData gathers the certify id, meta info and built content into the body that
 * ValidateTask.start POSTs as JSON when its params carry no "data" entry.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.dtf.face.config.ProtocolContent;
import com.dtf.face.network.model.OCRInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a verification request is built from, and the request content once built.
 */
public class ValidateParams {
    /**
     * Set by VerifyContentUploader.bindParams to the id the media were uploaded for, so the
     * request and the uploads share it.
     */
    private String certifyId;
    private Context context;
    /**
     * When null, getSignKey returns null instead of wrapping.
     */
    private String publicKey;
    private String metaInfo;
    /**
     * The engine's data; getRuntimeHash digests this array as it stands when called.
     */
    private byte[] bioData;
    private ProtocolContent protocolContent;
    private String videoUrl;
    private String videoMd5;
    private String faceImageUrl;
    private String photinusMetaUrl;
    private String photinusVideoUrl;
    private byte[] faceImage;
    private OCRInfo ocrInfo;
    private String extraVideo;
    private byte[] eyeImage;
    private byte[] mouthImage;
    private byte[] detailImage;
    private int retryCount;
    private List<Pair<String, String>> pairs;
    private String chameleon;
    private String extInfo;
    /**
     * Integer pixel bounds of the face; faceRegion below keeps a float rectangle.
     */
    private Rect faceRect;
    private RectF faceRegion;
    private float confidence;
    /**
     * Read only by getQualityMap, which boxes it as a Float under "quality".
     */
    private float quality;
    /**
     * The built content; until it is set, the request body carries null for it.
     */
    private String content;

    /**
     * Any caller may set a different id after bindParams; the last call wins.
     */
    public void setCertifyId(String certifyId) {
        this.certifyId = certifyId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The server's RSA public key, Base64 of its X.509 form. */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getMetaInfo() {
        return metaInfo;
    }

    /**
     * Also the second entry of the body that getResultData builds.
     */
    public void setMetaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
    }

    public byte[] getBioData() {
        return bioData;
    }

    public void setBioData(byte[] bioData) {
        this.bioData = bioData;
    }

    public ProtocolContent getProtocolContent() {
        return protocolContent;
    }

    public void setProtocolContent(ProtocolContent protocolContent) {
        this.protocolContent = protocolContent;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoMd5() {
        return videoMd5;
    }

    public void setVideoMd5(String videoMd5) {
        this.videoMd5 = videoMd5;
    }

    public String getFaceImageUrl() {
        return faceImageUrl;
    }

    public void setFaceImageUrl(String faceImageUrl) {
        this.faceImageUrl = faceImageUrl;
    }

    public String getPhotinusMetaUrl() {
        return photinusMetaUrl;
    }

    public void setPhotinusMetaUrl(String photinusMetaUrl) {
        this.photinusMetaUrl = photinusMetaUrl;
    }

    public String getPhotinusVideoUrl() {
        return photinusVideoUrl;
    }

    public void setPhotinusVideoUrl(String photinusVideoUrl) {
        this.photinusVideoUrl = photinusVideoUrl;
    }

    public void setFaceImage(byte[] faceImage) {
        this.faceImage = faceImage;
    }

    public OCRInfo getOcrInfo() {
        return ocrInfo;
    }

    public void setOcrInfo(OCRInfo ocrInfo) {
        this.ocrInfo = ocrInfo;
    }

    public void setExtraVideo(String extraVideo) {
        this.extraVideo = extraVideo;
    }

    public void setEyeImage(byte[] eyeImage) {
        this.eyeImage = eyeImage;
    }

    public void setMouthImage(byte[] mouthImage) {
        this.mouthImage = mouthImage;
    }

    public void setDetailImage(byte[] detailImage) {
        this.detailImage = detailImage;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public List<Pair<String, String>> getPairs() {
        return pairs;
    }

    public void setPairs(List<Pair<String, String>> pairs) {
        this.pairs = pairs;
    }

    public String getChameleon() {
        return chameleon;
    }

    public void setChameleon(String chameleon) {
        this.chameleon = chameleon;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public Rect getFaceRect() {
        return faceRect;
    }

    public void setFaceRect(Rect faceRect) {
        this.faceRect = faceRect;
    }

    /**
     * Stored apart from faceRect; setting one leaves the other unchanged.
     */
    public void setFaceRegion(RectF faceRegion) {
        this.faceRegion = faceRegion;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A new map on each call, so a caller may add keys without touching this object.
     */
    public Map<String, Object> getQualityMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("quality", quality);
        return map;
    }

    /** MD5 of the engine's data, so the server can tell it arrived whole. */
    public String getRuntimeHash() {
        // Recomputed on each call, so setting new bio data later changes the hash.
        return CryptoUtils.md5(bioData);
    }

    /** The log key wrapped with the server's public key; null without a key. */
    public byte[] getSignKey() {
        // Wraps anew on each call rather than keeping the result.
        return publicKey == null ? null : CryptoUtils.wrapLogKey(publicKey);
    }

    /**
     * The zim id and the token seed below both return the certify id itself, null until it is set.
     */
    public String getZimId() {
        return certifyId;
    }

    public String getTokenSeed() {
        return certifyId;
    }

    /** Nothing in the face flow captures a certificate image. */
    public byte[] getCertImage() {
        return null;
    }

    /** Nothing in the face flow records voice. */
    public List<String> getVoiceFileIds() {
        return null;
    }

    /** Nothing in the face flow records the screen. */
    public List<String> getVideoFileIds() {
        return null;
    }

    /** The request body: the certify id, meta info and content. */
    public Map<String, Object> getResultData() {
        // Each call builds a new map; a field not yet set is stored as a null value, not left out,
        // since HashMap takes null values.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("certifyId", certifyId);
        data.put("metaInfo", metaInfo);
        data.put("content", content);
        return data;
    }
}

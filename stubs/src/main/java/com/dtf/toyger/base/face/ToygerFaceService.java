// Stand-in for the native face engine, which can't be had here: it looks for no face. A frame whose
// mean brightness is below 40 or above 220 gets face code 8 (bad light), any other code 0; after the
// session's detect count of good frames it captures the last one, as a grey JPEG, as the face. The
// engine's own encryption is not rebuilt: its encrypted image is the plain JPEG.
package com.dtf.toyger.base.face;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.dtf.face.network.model.Blob;
import com.dtf.face.network.model.BlobElem;
import com.dtf.face.network.model.FaceInfo;
import com.dtf.face.network.model.Meta;
import com.dtf.face.network.model.ValidateData;
import com.dtf.toyger.base.algorithm.TGFaceAttr;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import faceverify.FaceVerifyData;
import unnamed.VerifyManager;

public class ToygerFaceService {
    /** Set once the face is captured. */
    public volatile boolean done;
    /** The settings last handed in. */
    public Map<String, Object> config = new HashMap<String, Object>();
    private int goodFrames;

    public void config(Map<String, Object> settings) {
        config = new HashMap<String, Object>(settings);
    }

    /** 107 starts a new attempt; other states change nothing here. */
    public void updateNativeState(int key, String value) {
        if (key == 107) {
            reset();
        }
    }

    public void reset() {
        goodFrames = 0;
        done = false;
    }

    public void release() {
        done = true;
    }

    /** Returns the frame's face code, and fills data when this frame completes the capture. */
    public int processFrame(byte[] nv21, int width, int height, FaceVerifyData data) {
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += nv21[i] & 0xff;
        }
        long mean = sum / Math.max(1, width * height);
        if (mean < 40 || mean > 220) {
            return 8;
        }
        if (!done && ++goodFrames >= VerifyManager.getInstance().getDetectCount()) {
            capture(nv21, width, height, data);
            done = true;
        }
        return 0;
    }

    private void capture(byte[] nv21, int width, int height, FaceVerifyData data) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (nv21[i] & 0xff) * 0x010101;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        data.faceImage = jpeg.toByteArray();
        data.encryptedFaceImage = data.faceImage;
        data.faceAttr = new TGFaceAttr();
        data.faceAttr.faceRegion = new RectF(0.25f, 0.25f, 0.75f, 0.75f);
        data.faceAttr.confidence = 1f;
        data.faceAttr.quality = 1f;
        data.faceInfo = new FaceInfo();
        data.faceInfo.rect = new Rect(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
        data.faceInfo.confidence = 1f;
        BlobElem face = new BlobElem();
        face.type = "face";
        face.content = Base64.encodeToString(data.faceImage, Base64.NO_WRAP);
        ValidateData bio = new ValidateData();
        bio.blob = new Blob();
        bio.blob.blobElem = new BlobElem[]{face};
        bio.meta = new Meta();
        bio.meta.collectInfo = new HashMap<String, Object>();
        data.bioData = JSON.toJSONBytes(bio);
    }
}

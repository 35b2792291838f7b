package unnamed;

import android.os.Handler;

import com.dtf.face.api.IDTUIListener;
import com.dtf.face.camera.CameraSurfaceView;
import com.dtf.face.camera.ICameraCallback;
import com.dtf.toyger.base.face.ToygerFaceService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import faceverify.BiometricHolder;
import faceverify.FaceVerifyData;
import faceverify.ValidateResultHolder;

/**
 * The capture state that the face screen shares with the camera and the face engine. It takes the
 * camera's frames, hands them to the engine while the work state is INIT, and tells the screen's
 * handler: 901 (preview size), 923 (first frame), 904 (face code, action) and, once the engine has
 * captured the face, 913 and 902.
 */
public class FaceVerifyState implements ICameraCallback {
    /** Per-screen or per-attempt state that can be started over. */
    public interface Listener {
        void reset();
    }

    private static final FaceVerifyState INSTANCE = new FaceVerifyState();

    public Handler handler;
    public CameraSurfaceView cameraView;
    public ToygerFaceService faceService;
    public FaceVerifyData verifyData = new FaceVerifyData();
    public volatile WorkState workState = WorkState.INIT;
    public AtomicBoolean completed = new AtomicBoolean(false);
    public boolean hasFaceDetected;
    public boolean videoEnabled;
    public boolean recordVideo;
    public boolean alive;
    public boolean released;
    public boolean configSynced;
    public int retryCount;
    public String token;
    public ValidateResultHolder validateResult;
    public BiometricHolder biometricHolder;
    public CameraHolder cameraController;
    public IDTUIListener uiListener;
    /** Engine settings; handed to the engine with the next frame when configSynced is false. */
    public Map<String, Object> toygerConfig = new HashMap<String, Object>();
    private boolean previewShown;

    /** The engine's count of good frames for this attempt. */
    public Listener stateListener = new Listener() {
        @Override
        public void reset() {
            ToygerFaceService engine = faceService;
            if (engine != null) {
                engine.reset();
            }
        }
    };

    /** Whether this screen's first frame has been shown. */
    public Listener frameListener = new Listener() {
        @Override
        public void reset() {
            previewShown = false;
        }
    };

    public static FaceVerifyState getInstance() {
        return INSTANCE;
    }

    public void resetListener(Listener listener) {
        if (listener != null) {
            listener.reset();
        }
    }

    /** Returns the state it replaces. */
    public WorkState setWorkState(WorkState state) {
        WorkState previous = workState;
        workState = state;
        return previous;
    }

    /** Ends the capture with this result. */
    public void sendResponse(String code, String message) {
        workState = WorkState.RET;
        VerifyManager.getInstance().sendErrorCode(code, message);
    }

    @Override
    public void onPreviewSize(int width, int height) {
        send(901, width, height);
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        FaceCaptureCache cache = FaceCaptureCache.getInstance();
        cache.frameData = data;
        cache.frameWidth = width;
        cache.frameHeight = height;
        if (!previewShown) {
            previewShown = true;
            send(923, 0, 0);
        }
        ToygerFaceService engine = faceService;
        if (engine == null || workState != WorkState.INIT || completed.get()) {
            return;
        }
        synchronized (this) {
            if (!configSynced) {
                engine.config(toygerConfig);
                configSynced = true;
            }
        }
        int faceCode = engine.processFrame(data, width, height, verifyData);
        hasFaceDetected |= faceCode == 0;
        cache.errorMsg = "faceCode " + faceCode;
        send(904, faceCode, 0);
        if (engine.done && completed.compareAndSet(false, true)) {
            workState = WorkState.FACE_COMPLETED;
            send(913, 0, 0);
            send(902, 0, 0);
        }
    }

    private synchronized void send(int what, int arg1, int arg2) {
        if (handler != null) {
            handler.obtainMessage(what, arg1, arg2).sendToTarget();
        }
    }
}

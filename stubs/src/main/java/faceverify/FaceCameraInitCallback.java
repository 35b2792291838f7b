// Stand-in for the face SDK's camera-ready step, which can't be had here: with a camera it starts
// the face engine stand-in for the session.
package faceverify;

import android.content.Context;

import com.dtf.toyger.base.face.ToygerFaceService;

import unnamed.CameraHolder;
import unnamed.FaceVerifyState;
import unnamed.ResultCallback;

public class FaceCameraInitCallback implements ResultCallback<CameraHolder> {
    private final FaceVerifyState state;
    private final ResultCallback<Boolean> callback;

    public FaceCameraInitCallback(FaceVerifyState state, Context context, ResultCallback<Boolean> callback) {
        this.state = state;
        this.callback = callback;
    }

    @Override
    public void onResult(CameraHolder camera) {
        if (camera == null) {
            callback.onResult(false);
            return;
        }
        state.cameraController = camera;
        state.faceService = new ToygerFaceService();
        state.configSynced = false;
        state.alive = true;
        state.released = false;
        callback.onResult(true);
    }
}

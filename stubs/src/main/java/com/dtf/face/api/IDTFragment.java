// Stand-in for the face SDK's capture-screen view interface, which can't be had here.
package com.dtf.face.api;

import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.Map;

public interface IDTFragment {
    interface ICloseCallBack {
        void onBack();

        void onClose();
    }

    interface IDTCallBack {
        void onElderAudioSwitch(boolean open);

        void onFaceRegionChange(Map<String, Object> regions);
    }

    FrameLayout getCameraContainer();

    FrameLayout getPhotinusContainer();

    void onUILoadSuccess();

    void setCloseCallBack(ICloseCallBack callBack);

    void setDTCallBack(IDTCallBack callBack);

    void onCameraPreviewBegin(int stage);

    void onCameraPreviewEnd();

    void onCameraSizeChanged(double width, double height);

    void onFaceTipsUpdateFace(String action, String tip, Bundle params);

    void onTimeChanged(int left, int total);

    void onRetry(int retryCount);

    void onPhotinusBegin();

    void onPhotinusColorUpdate(int color);

    void onPhotinusInterrupt();

    void onPhotinusEnd();

    void onVerifyBegin();

    void onVerifyEnd();

    boolean isActive();

    boolean onBackPressed();

    /** Shows a message box; a null button is left out. Returns whether it is shown. */
    boolean onMessageBoxShow(String title, String message, String ok, String cancel, String code,
                             IDTUICallBack.MessageBoxCallBack callBack);

    boolean hasShowMessageBox();

    void hideMessageBox();
}

/*
 * Implements the face screen's view interface on top of the activity's layout and looks each view
 * up by id on every call, so the activity must set its content view first, as FaceVerifyActivity
 * does in onCreate. The close button and the audio check box forward taps to callbacks that the
 * presenter installs. Tips and the countdown write to text views. Message boxes are AlertDialogs,
 * and the latest one is kept so it can be queried and dismissed. The remaining engine events need
 * nothing on this screen and are empty.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dtf.face.api.IDTFragment;
import com.dtf.face.api.IDTUICallBack;
import com.dtf.face.verify.R;

/**
 * The face screen's view: camera and photinus containers, the tips and the countdown, a close
 * button, a voice-prompt switch, and message boxes as dialogs (back on a dialog is its cancel).
 */
public class FaceVerifyView implements IDTFragment {
    private final Activity activity;
    /**
     * The newest dialog shown, or null before the first one; hasShowMessageBox and hideMessageBox
     * act only on this one.
     */
    private AlertDialog messageBox;

    public FaceVerifyView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public FrameLayout getCameraContainer() {
        // findViewById gives null if the layout has no such id.
        return activity.findViewById(R.id.dtf_camera_container);
    }

    @Override
    public FrameLayout getPhotinusContainer() {
        return activity.findViewById(R.id.dtf_photinus_container);
    }

    @Override
    public void setCloseCallBack(final ICloseCallBack callBack) {
        // Each call sets a new listener, replacing the one set before.
        activity.findViewById(R.id.dtf_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onClose();
            }
        });
    }

    @Override
    public void setDTCallBack(final IDTCallBack callBack) {
        ((CheckBox) activity.findViewById(R.id.dtf_audio)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callBack.onElderAudioSwitch(isChecked);
            }
        });
    }

    @Override
    public void onFaceTipsUpdateFace(String action, String tip, Bundle params) {
        ((TextView) activity.findViewById(R.id.dtf_tip_message)).setText(tip);
        ((TextView) activity.findViewById(R.id.dtf_tip_action)).setText(action);
    }

    /**
     * Only the seconds left are shown, as a bare number such as 5.
     */
    @Override
    public void onTimeChanged(int left, int total) {
        ((TextView) activity.findViewById(R.id.dtf_time)).setText(String.valueOf(left));
    }

    @Override
    public boolean onMessageBoxShow(String title, String message, String ok, String cancel, String code,
                                    final IDTUICallBack.MessageBoxCallBack callBack) {
        // The cancel listener fires when the dialog is cancelled, for example by back. A button
        // tap dismisses rather than cancels, so the negative button calls onCancel itself, and
        // onCancel runs once either way.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callBack.onCancel();
                    }
                });
        // A null label leaves that button out; with both labels null, only cancelling the dialog
        // closes it, which reaches onCancel.
        if (ok != null) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callBack.onOK();
                }
            });
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callBack.onCancel();
                }
            });
        }
        messageBox = builder.show();
        // true tells the caller the box was shown here.
        return true;
    }

    @Override
    public boolean hasShowMessageBox() {
        // False before any dialog has been shown and after the latest one was dismissed.
        return messageBox != null && messageBox.isShowing();
    }

    @Override
    public void hideMessageBox() {
        if (messageBox != null) {
            messageBox.dismiss();
        }
    }

    @Override
    public boolean isActive() {
        return !activity.isFinishing();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onUILoadSuccess() {
    }

    @Override
    public void onCameraPreviewBegin(int stage) {
    }

    @Override
    public void onCameraPreviewEnd() {
    }

    @Override
    public void onCameraSizeChanged(double width, double height) {
    }

    @Override
    public void onRetry(int retryCount) {
    }

    @Override
    public void onPhotinusBegin() {
    }

    @Override
    public void onPhotinusColorUpdate(int color) {
    }

    @Override
    public void onPhotinusInterrupt() {
    }

    @Override
    public void onPhotinusEnd() {
    }

    @Override
    public void onVerifyBegin() {
    }

    @Override
    public void onVerifyEnd() {
    }
}

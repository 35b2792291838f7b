/*
 * Runs one face-capture session on an Android screen. It puts a camera surface and an avatar image
 * into the fragment's containers and starts the detection engine through the shared
 * FaceVerifyState singleton. The numbered messages that state posts to uiControlHandler become
 * tips, audio prompts, photinus colour changes, countdown retries and error dialogs. When capture
 * completes, onFaceComplete stops the preview, uploads images, videos and metadata through
 * verifyContent, and onFaceVerify builds a ValidateTask whose worker assembles the request body.
 * Calls must come in lifecycle order: onCreate creates the uploader, onViewAttach wires callbacks
 * and calls initToyger, and onDestroy tears down the shared state; pageStatus records whether the
 * page is covered, running, paused or stopped.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.dtf.face.api.IDTFragment;
import com.dtf.face.api.IDTUICallBack;
import com.dtf.face.camera.CameraSurfaceView;
import com.dtf.face.config.AndroidClientConfig;
import com.dtf.face.config.OSSConfig;
import com.dtf.face.config.ProtocolContent;
import com.dtf.face.log.MemoryService;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.model.BisBehavCommon;
import com.dtf.face.network.model.BisBehavLog;
import com.dtf.face.network.model.BisBehavTask;
import com.dtf.face.network.model.BisBehavToken;
import com.dtf.face.network.model.BisClientInfo;
import com.dtf.face.network.model.Blob;
import com.dtf.face.network.model.BlobElem;
import com.dtf.face.network.model.FaceInfo;
import com.dtf.face.network.model.Meta;
import com.dtf.face.network.model.OCRInfo;
import com.dtf.face.network.model.RuntimeInfo;
import com.dtf.face.network.model.ValidateContent;
import com.dtf.face.network.model.ValidateData;
import com.dtf.face.utils.ClientConfigUtil;
import com.dtf.face.verify.DTFaceFacade;
import com.dtf.face.verify.R;
import com.dtf.toyger.base.HandlerThreadPool;
import com.dtf.toyger.base.algorithm.TGFaceAttr;
import com.dtf.toyger.base.face.ToygerFaceService;

import faceverify.FaceCameraInitCallback;
import faceverify.ToygerReleaseTask;
import faceverify.FaceVerifyData;
import faceverify.FaceVerifyTaskCallback;
import faceverify.FaceVerifyUtils;
import faceverify.FaceMediaItem;
import faceverify.BiometricHolder;
import faceverify.ValidateResultHolder;
import faceverify.AudioPromptPlayer;
import faceverify.AudioPromptTask;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One presenter serves one screen. Its fields carry the latest event's values between handler
 * messages, countdown callbacks, camera callbacks and dialog callbacks, so most methods read state
 * left behind by an earlier step rather than taking it as arguments.
 */
public class FaceVerifyPresenter implements FaceVerifyLifecycle {
    /**
     * Running state. It is set after the avatar fade (923) and by cleanAndRetryFaceScan, and the
     * timeout dialog uses it to pick its title.
     */
    public final static int STATUS_INIT = 0x00;
    /**
     * Set by onPause only when the verify-flow check passes. cleanAndRetryFaceScan then restarts
     * the camera preview, because onPause stopped it.
     */
    public final static int STATUS_PAUSE = 0x01;
    /**
     * Set by onStop. initToyger refuses to start in this state, onResume turns it into error
     * Z1008, and onCameraSizeChanged skips its rotation check.
     */
    public final static int STATUS_STOP = 0x02;
    /**
     * Initial value set by onCreate, so the first startPreview shows the avatar over the camera
     * until message 923 fades it out.
     */
    public final static int STATUS_PREVIEW_COVER = -1;
    /**
     * Joins an error code and its detail into one message object. For example,
     * sendErrorCode("Z1025", "net") posts "Z1025~_~net", and onErrorCode splits it back into the
     * code "Z1025" and the message "net".
     */
    private final static String CODE_SPLIT_SIGN = "~_~";
    /**
     * A faceCode value that getPromptTitle maps to the do-photinus prompt text.
     */
    private final static int TG_TIPS_DO_PHOTIUS = 100; //做photinus 提示语

    /**
     * Built in onViewAttach and handed to the fragment; onBackPressed creates it lazily when it is
     * still null.
     */
    public IDTFragment.ICloseCallBack closeCallBack;
    public IDTFragment mBizFragment;

    public Activity mActivity;
    /**
     * Reset when engine init succeeds, and read by onFaceComplete to report scanCost in
     * milliseconds.
     */
    public long faceScanStartTime = System.currentTimeMillis();
    /**
     * Never reset in this class, so both the "total" cost and the destroy time span the whole
     * screen life, retries included.
     */
    public long activityStartTime = System.currentTimeMillis();
    /**
     * Holds one of the STATUS_ constants above.
     */
    public int pageStatus = STATUS_INIT;
    /**
     * Reset to 0 on a successful init and incremented per user retry. It is compared with the
     * config retry limit in checkRetryCount and sent to the server as the retry count.
     */
    public int faceScanRetryCnt = 0;

    //当前显示动作
    public int currentShowAction = -1;
    /**
     * Last actionCode seen by showFaceTips; -1 means none yet. A change closes timing for the
     * previous action, and cleanAndRetryFaceScan resets it to -1.
     */
    public int currentDetectAction = -1;

    /************** view ******************/
    public FrameLayout mCameraContainer;
    /**
     * Created once by initPhotinusView and reused for later photinus rounds.
     */
    public FrameLayout mPhotinusContianer;
    /**
     * Covers the camera surface with a still or blurred frame; it is added after the surface so it
     * draws on top.
     */
    public ImageView mAvatarView;
    public CameraSurfaceView mCameraSurfaceView;
    /**
     * Replaced by every retryFaceScan call. It is paused by dialogs and the 913 message, and
     * cancelled on completion, in onPause and in onDestroy.
     */
    public CountDownTimer mCountDown;
    /**
     * Receives the colour from 912 messages and is reset to transparent when photinus ends or is
     * interrupted.
     */
    public View mPhotinusView;

    //是否有活体动作
    public boolean hasLivenessAction = false;
    /**
     * Holds only the "faceArea" entry from onFaceRegionChange; the whole map is merged into
     * state.toygerConfig on each region update.
     */
    private Map<String, Object> algoParams = new HashMap<>();
    /**
     * Switched by the fragment's onElderAudioSwitch callback. While false, showFaceTips plays
     * nothing, and showMessageBox does not stop audio.
     */
    private boolean isAudioOpen = false;
    /**
     * faceCode of the last prompt queued, so a tip repeated across frames does not restart the
     * same sound. It is updated only for codes that soundPlay maps to a file.
     */
    private int currentAudio = -1;

    //需要记录第一次打开activity的旋转角度。 以防止出现旋转导致的问题
    public int rotation = -1;

    /**************** audio ****************/
    private String audioFileName;
    
    /**
     * Loads or plays the prompt named by audioFileName. It tries bundled assets first, then a
     * cached download, and otherwise starts a download from the config's URL map. Only a key
     * already present in sounds, whose id appears in loaded, is played, so the first request for a
     * key only starts loading.
     */
    private final Runnable audioRunnable = new Runnable() {
        @Override
        public void run() {
            // Snapshot of the field, because soundPlay may change audioFileName while this
            // runnable is queued.
            String key = audioFileName;
            AudioPromptPlayer.currentName = key;

            if (AudioPromptPlayer.engine == null) {
                AudioPromptPlayer.init();
            }

            if (!AudioPromptPlayer.sounds.containsKey(key)) {
                try {
                    Context context = VerifyManager.getInstance().getAppContext();
                    // Any file under the assets folder means prompts are bundled, and the whole
                    // cache and download path is skipped.
                    String[] files = context.getAssets().list("dtf/audio/");
                    if (files != null && files.length > 0) {
                        AudioPromptPlayer.load("dtf/audio/", key, false);
                    } else {
                        File dir = new File(context.getCacheDir(), "dtf/face-audio/");
                        File file = new File(dir.getAbsolutePath() + File.separator + key + ".mp3");
                        // Needs both the file on disk and the player's cache record; a file
                        // without that record is treated as absent and downloaded again.
                        if (file.exists() && AudioPromptPlayer.isCached(key)) {
                            AudioPromptPlayer.load(dir.getAbsolutePath(), key, true);
                        } else {
                            // Starts from an empty map so that the get below returns null instead
                            // of throwing when the config has no suitable map.
                            HashMap<String, String> urls = new HashMap<>();
                            AndroidClientConfig cfg = VerifyManager.getInstance().getAndroidClientConfig();
                            if (cfg != null && cfg.suitable != null) {
                                urls = cfg.suitable;
                            }

                            String url = urls.get(key);
                            // Nothing is played in this branch; only a download task is queued,
                            // and only when a URL exists for this key.
                            if (urls.size() > 0 && (!TextUtils.isEmpty(url))) {
                                TaskExecutor.execute(new AudioPromptTask(key, url));
                            }
                        }

                    }
                } catch (Throwable e) {
                    // Failures in listing assets or loading are recorded rather than thrown, so
                    // the handler thread keeps running.
                    RecordService.getInstance().recordException(e);
                }
            } else {
                // A sound that is still loading is skipped silently; a later tip with a different
                // code is needed to try again.
                if (AudioPromptPlayer.loaded.contains(AudioPromptPlayer.sounds.get(key))) {
                    AudioPromptPlayer.play(AudioPromptPlayer.sounds.get(key));
                }
            }
        }
    };

    /*********** cost cal *****************/
    private long actionStartTime = 0;
    /**
     * Zero means not yet stamped. onBackPressed and onPause stamp it; retryFaceScan and cancelling
     * the exit dialog clear it; generateFaceDetectInfos fills it with the current time when it is
     * still zero.
     */
    private long actionEndTime = 0;

    /**
     * Maps an action name to milliseconds. The "total" key marks the report as done for this scan,
     * and cleanAndRetryFaceScan clears the map.
     */
    private final Map<String, Long> faceDetectCostInfos = new HashMap<>();

    /**
     * Created in onCreate. It tracks upload slots (0 face image, 1 photinus metadata, 2 photinus
     * video, 5 main video, others from UploadSlotProvider) and the object name stored per slot.
     */
    public VerifyContentUploader verifyContent;

    // Handle FaceVerifier Detect Event
    public final Handler uiControlHandler = new Handler(new Handler.Callback() {
        // Dispatches the 9xx codes posted by the shared state and by this class. It returns true
        // for every message, so no further handling runs after this callback.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 917: // photinus interrupted
                    FaceVerifyPresenter.this.mBizFragment.onPhotinusInterrupt();
                    if (null != mPhotinusView) mPhotinusView.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 901: // camera size changed
                    FaceVerifyPresenter.this.onCameraSizeChanged(msg.arg1, msg.arg2);
                    break;
                case 911: // start photinus
                    FaceVerifyPresenter.this.startPhotinus();
                    break;
                case 924: // end photinus
                    FaceVerifyPresenter.this.mBizFragment.onPhotinusEnd();
                    if (null != mPhotinusView) mPhotinusView.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 910: // retry face scan
                    FaceVerifyPresenter.this.retryFaceScan();
                    break;
                case 902: // face scan done
                    FaceVerifyPresenter.this.onFaceComplete();
                    break;
                case 912: // change photinus color
                    FaceVerifyPresenter.this.onChangePhotinusColor(msg.arg1);
                    break;
                case 913: // capture finished, verification begins
                    // Marks when server verification starts, before the cost report and UI updates
                    // below.
                    VerifyManager.getInstance().setStartTime(System.currentTimeMillis());

                    // Closes the cost report as a success. Later calls in this scan return early
                    // because "total" is now set.
                    FaceVerifyPresenter.this.generateFaceDetectInfos(true);

                    // Paused rather than cancelled; onFaceComplete cancels it, so no timeout
                    // dialog can appear during the upload.
                    if (mCountDown != null) {
                        mCountDown.pause();
                    }

                    // Covers the stopped camera with a blurred copy of the last frame while
                    // verification runs.
                    FaceVerifyPresenter.this.showAvatar(true, true);

                    if (FaceVerifyState.getInstance().videoEnabled) {
                        FaceVerifyPresenter.this.mBizFragment.onPhotinusEnd();
                    }

                    FaceVerifyPresenter.this.mBizFragment.onVerifyBegin();
                    break;
                case 914: // update shown action
                    ToygerFaceService faceService = FaceVerifyState.getInstance().faceService;
                    if (faceService != null) {
                        try {
                            // Tells the native engine which action the UI now shows. Failures are
                            // ignored because the UI update below must still happen.
                            faceService.updateNativeState(106, String.valueOf(msg.arg1));
                        } catch (Exception ignored) {
                        }
                    }
                    // Set again here because updateUiShowAction already stored the value before
                    // posting; a directly posted 914 also updates it.
                    FaceVerifyPresenter.this.currentShowAction = msg.arg1;
                    break;
                case 903: // error
                    FaceVerifyPresenter.this.onErrorCode((String) msg.obj);
                    break;
                case 904: // face tips
                    // The bundle may be null when the sender attached no data; it is passed on to
                    // the fragment as is.
                    showFaceTips(msg.arg1, msg.arg2, msg.peekData());
                    break;
                case 923: // fade out avatar
                    if (null != mBizFragment) {
                        // Passes 1 to the fragment to mark the fade-out, where startPreview passes
                        // 0 to mark the first preview.
                        mBizFragment.onCameraPreviewBegin(1);
                        AlphaAnimation animate = new AlphaAnimation(1f, 0f);
                        animate.setDuration(200);
                        animate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (mAvatarView != null)
                                    mAvatarView.setVisibility(View.GONE);
                                // Clears the covered state only after the fade ends, so the avatar
                                // and STATUS_INIT change together.
                                pageStatus = STATUS_INIT;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        if (null != mAvatarView) mAvatarView.startAnimation(animate);
                    }

                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Maps a faceCode to a prompt file and queues it. Codes 5 and 6 share "dtf_angle". An unmapped
     * code returns early without stopping current audio or touching currentAudio, so a later
     * repeat of the previous code stays silent.
     */
    public void soundPlay(int faceCode) {
        switch (faceCode) {
            case 1:
                audioFileName = "dtf_integrity";
                break;
            case 2:
                audioFileName = "dtf_closer";
                break;
            case 3:
                audioFileName = "dtf_away";
                break;
            case 5:
            case 6:
                audioFileName = "dtf_angle";
                break;
            case 8:
                audioFileName = "dtf_light";
                break;
            case 19:
                audioFileName = "dtf_too_more_face";
                break;
            case 11:
                audioFileName = "dtf_blink";
                break;
            case 12:
                audioFileName = "dtf_stay";
                break;
            case 14:
                audioFileName = "dtf_left_yaw";
                break;
            case 15:
                audioFileName = "dtf_right_yaw";
                break;
            default:
                return;
        }

        // Stops the sound that is playing and drops any queued runnable, then posts a new one
        // after 16 ms. A burst of codes within that window plays only the last one.
        AudioPromptPlayer.stop();
        uiControlHandler.removeCallbacks(audioRunnable);
        uiControlHandler.postDelayed(audioRunnable, 16);
        currentAudio = faceCode;
    }

    /**
     * Picks the action headline. Quality codes 20 to 23 override any action. For actionCode 0, the
     * text depends on whether a liveness action has been seen. Codes 1, 2, 3, 6, 7 and 8 set
     * hasLivenessAction for the rest of the session.
     */
    public String getActionTitle(int faceCode, int actionCode) {
        // 判断faceCode
        // 之后再判断action
        String actionResult = "";
        int resId = -1;
        switch (faceCode) {
            case 20:
            case 21:
            case 22:
            case 23:
                actionResult = "qualityTitle";
                resId = R.string.dtf_static_message_quality_tips;
                break;
            default:
                break;
        }

        // Only reached when faceCode was not a quality code; otherwise the quality title wins
        // whatever the action is.
        if (resId == -1) {
            switch (actionCode) {
                case 0:
                    // Example: before any liveness action, action 0 gives the photinus tips. Once
                    // action 1 has been seen, action 0 with faceCode 3 gives the blink tips, and
                    // with faceCode 0 it keeps the empty key and -1.
                    if (!hasLivenessAction) {
                        actionResult = "photinusCommTips";
                        resId = R.string.dtf_face_photinus_comm_tips_text;
                    } else {
                        if (faceCode != 0) {
                            actionResult = "faceTitleBlink";
                            resId = R.string.dtf_face_comm_tips_text;
                        }
                    }
                    break;
                case 7:
                case 8:
                    // Actions 7 and 8 only mark liveness; they leave the key empty and resId at
                    // -1, the same pair returned for unmapped actions.
                    hasLivenessAction = true;
                    break;
                case 1:
                    actionResult = "faceTitleBlink";
                    resId = R.string.dtf_face_comm_tips_text;
                    hasLivenessAction = true;
                    break;
                case 6:
                    actionResult = "photinusCommTips";
                    resId = R.string.dtf_face_photinus_comm_tips_text;
                    hasLivenessAction = true;
                    break;
                case 2:
                    actionResult = "leftYawLiveness";
                    resId = R.string.dtf_static_message_left_yaw_liveness;
                    hasLivenessAction = true;
                    break;
                case 3:
                    actionResult = "rightYawLiveness";
                    resId = R.string.dtf_static_message_right_yaw_liveness;
                    hasLivenessAction = true;
                    break;
                default:
                    break;
            }
        }

        // The text key and the string resource are passed together, and the same key/-1 pair is
        // passed for every unmapped code.
        return ResourceTextProvider.getText(mActivity, actionResult, resId);
    }

    /**
     * Maps a faceCode to the prompt key and resource. Several codes share one prompt: 5, 6 and 20
     * give badPitch; 12 and 18 give stackTime; 21 and 23 give faceOcclusion. Any other code gives
     * an empty key and -1.
     */
    public String getPromptTitle(int faceCode, Bundle params) {
        String promptResult = "";
        int promptResourceId = -1;
        switch (faceCode) {
            case TG_TIPS_DO_PHOTIUS:
                promptResult = "doPhotinus";
                promptResourceId = R.string.dtf_topText_do_photinus;
                break;
            case 1:
                promptResult = "faceNotFound";
                promptResourceId = R.string.dtf_no_face;
                break;
            case 4:
                promptResult = "faceNotIn";
                promptResourceId = R.string.dtf_face_not_in_center;
                break;
            case 7:
                promptResult = "faceIsMoving";
                promptResourceId = R.string.dtf_is_moving;
                break;
            case 2:
                promptResult = "faceTooFar";
                promptResourceId = R.string.dtf_distance_too_far;
                break;
            case 3:
                promptResult = "faceTooClose";
                promptResourceId = R.string.dtf_distance_too_close;
                break;
            case 8:
                promptResult = "faceBrightless";
                promptResourceId = R.string.dtf_bad_brightness;
                break;
            case 5:
            case 6:
            case 20:
                promptResult = "badPitch";
                promptResourceId = R.string.dtf_bad_pitch;
                break;
            case 9:
                promptResult = "faceBadQuality";
                promptResourceId = R.string.dtf_bad_quality;
                break;
            case 10:
                promptResult = "eyesOnScreen";
                promptResourceId = R.string.dtf_bad_eye_openness;
                break;
            case 11:
                promptResult = "blink";
                promptResourceId = R.string.dtf_blink_openness;
                break;
            case 14:
                promptResult = "leftYaw";
                promptResourceId = R.string.dtf_left_yaw_guide;
                break;
            case 15:
                promptResult = "rightYaw";
                promptResourceId = R.string.dtf_right_yaw_guide;
                break;
            case 19:
                promptResult = "faceTooMore";
                promptResourceId = R.string.dtf_face_too_more;
                break;
            case 12:
            case 18:
                promptResult = "stackTime";
                promptResourceId = R.string.dtf_stack_time;
                break;
            case 21:
            case 23:
                promptResult = "faceOcclusion";
                promptResourceId = R.string.dtf_has_occlusion;
                break;
            case 22:
                promptResult = "hasHat";
                promptResourceId = R.string.dtf_has_hat;
                break;
            case 25:
                promptResult = "targetTooFar";
                promptResourceId = R.string.dtf_target_too_far;
                break;
            case 26:
                promptResult = "targetTooClose";
                promptResourceId = R.string.dtf_target_too_close;
                break;
            case 27:
                promptResult = "calibrateTooFar";
                promptResourceId = R.string.dtf_calibrate_too_far;
                break;
            case 28:
                promptResult = "calibrateTooClose";
                promptResourceId = R.string.dtf_calibrate_too_close;
                break;
            case 29:
                promptResult = "nearFarCollect";
                promptResourceId = R.string.dtf_nearfar_collect;
                break;
            case 30:
                promptResult = "faceNotInPosition";
                promptResourceId = R.string.dtf_face_not_in_position;
                break;
            default:
                break;
        }

        return ResourceTextProvider.getText(mActivity, promptResult, promptResourceId);
    }

    /**
     * 显示检测提示
     */
    public void showFaceTips(int faceCode, int actionCode, Bundle params) {
        // A new actionCode ends timing for the previous action. It counts as detected unless
        // faceCode is 1, which getPromptTitle maps to face-not-found.
        if (currentDetectAction != actionCode) {
            addFaceDetectInfos(faceCode != 1);
        }
        currentDetectAction = actionCode;

        // build message
        String message = getPromptTitle(faceCode, params);
        // build action message
        String actionMsg = getActionTitle(faceCode, actionCode);

        // The fragment receives the action headline, the prompt and the bundle together, so both
        // lines of text change in one update.
        mBizFragment.onFaceTipsUpdateFace(actionMsg, message, params);

        updateUiShowAction(faceCode, actionCode);

        // Plays audio only while elder audio is on, and only when the code differs from the last
        // one queued.
        if (isAudioOpen && currentAudio != faceCode) {
            soundPlay(faceCode);
        }

    }

    /**
     * Turns a faceCode into the action the UI should show. Codes 0 and 12 keep the current action,
     * 30 keeps the incoming actionCode, 25 to 29 give 8 only when the incoming code is 8 and 7
     * otherwise, and any unlisted code gives 0. The result goes out as a 914 message only when it
     * changes.
     */
    private void updateUiShowAction(int faceCode, int actionCode) {
        // 如果在做动作状态下，那么动作提示语的变化是要以当前的UI 显示为准
        switch (faceCode) {
            case 0:
            case 12:
                actionCode = currentShowAction;
                break;
            case 11:
                actionCode = 1;
                break;
            case 14:
                actionCode = 2;
                break;
            case 15:
                actionCode = 3;
                break;
            case 17:
                actionCode = 5;
                break;
            case 18:
                actionCode = 6;
                break;
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                //近远活体或设备活体
                if (actionCode == 8) {
                    actionCode = 8;
                } else {
                    actionCode = 7;
                }
                break;
            case 30:
                break;
            default:
                actionCode = 0;
                break;
        }

        // Example: faceCode 14 maps to action 2, and if action 2 is already shown nothing is sent.
        if (currentShowAction == actionCode) {
            return;
        }

        currentShowAction = actionCode;
        // Drops any 914 still queued, so only the latest action is delivered. Example: faceCode 11
        // queues action 1 with a 100 ms delay; if faceCode 9 arrives first it maps to 0, removes
        // that message and sends 0 at once.
        uiControlHandler.removeMessages(914);
        Message msg = Message.obtain(uiControlHandler);
        msg.what = 914;
        msg.arg1 = currentShowAction;

        // Non-zero actions wait 100 ms while a return to 0 is immediate, so a brief action flash
        // can be cancelled before it is shown.
        uiControlHandler.sendMessageDelayed(msg, currentShowAction != 0 ? 100 : 0);
    }

    /**
     * Starts the camera and the detection engine. It returns early when the page is stopped. When
     * engine init succeeds, retryFaceScan starts the countdown; failure, or a missing camera view,
     * sends Z1001, which showErrorMsgBox maps to the system-error dialog.
     */
    public void initToyger() {
        if (pageStatus == STATUS_STOP) {
            return;
        }
        RecordService.getInstance().recordEvent(2, "faceScan", "status", "start preview");
        SgomInfoManager.updateSgomInfo(-11706411, null);
        FaceVerifyState state = FaceVerifyState.getInstance();
        if (null == state) {
            return;
        }

        // Creates the views and starts the preview before engine init, so the surface exists when
        // the init callback runs. If the fragment has no camera container, mCameraSurfaceView
        // stays null and the else branch below reports Z1001.
        initCameraView();
        startPreview();
        if (mCameraSurfaceView != null) {
            ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (result) {
                        RecordService.getInstance().recordEvent(2, "faceScan", "status", "faceScan init Success");
                        // A successful init starts a fresh scan: the retry count and scan timer
                        // are reset, and the first countdown begins.
                        faceScanRetryCnt = 0;
                        faceScanStartTime = System.currentTimeMillis();
                        retryFaceScan();
                    } else {
                        RecordService.getInstance().recordEvent(2, "faceScan", "status", "init toyger presenter fail");
                        sendErrorCode("Z1001");
                    }
                }
            };
            // Null when no activity is attached; the init callback receives it as it is.
            Context appContext = mActivity != null ? mActivity.getApplicationContext() : null;
            FaceVerifyData verifyData = state.verifyData;
            // Clears state left by an earlier scan, such as the face bitmap, video path,
            // completion flag and listeners, so this scan starts from INIT with no result.
            verifyData.faceBitmap = null;
            verifyData.videoPath = "";
            state.workState = WorkState.INIT;
            state.completed = new AtomicBoolean(false);
            state.hasFaceDetected = false;
            state.videoEnabled = true;
            state.retryCount = 0;
            state.resetListener(state.stateListener);
            state.resetListener(state.frameListener);
            // The state sends its 9xx events to uiControlHandler through this field. onDestroy
            // clears it while holding the state's lock.
            state.handler = uiControlHandler;
            // The state reaches the camera surface through this field, which is set before the
            // init call below can use it.
            state.cameraView = mCameraSurfaceView;
            // Init finishes asynchronously; FaceCameraInitCallback reports its outcome to the
            // callback above.
            mCameraSurfaceView.o0oooo00ooooo(new FaceCameraInitCallback(state, appContext, callback));
        } else {
            RecordService.getInstance().recordEvent(2, "faceScan", "status", "mCameraSurfaceViewIsNULL");
            sendErrorCode("Z1001");
        }

    }

    /**
     * Creates the photinus view first, so the 912 colour messages that follow have a view to
     * paint.
     */
    public void startPhotinus() {
        initPhotinusView();

        mBizFragment.onPhotinusBegin();
    }

    /**
     * Shows the avatar when the page is stopped or still covered. On the first call after
     * onCreate, pageStatus is STATUS_PREVIEW_COVER, so the last frame covers the preview until
     * message 923 fades it.
     */
    public void startPreview() {
        showAvatar(pageStatus == STATUS_STOP || pageStatus == STATUS_PREVIEW_COVER, false);

        final FaceVerifyState state = FaceVerifyState.getInstance();
        if (null != state && mCameraSurfaceView != null) {
            mCameraSurfaceView.setVisibility(View.VISIBLE);
            // Preview width is set on the shared config before the open call that follows reads
            // it.
            CameraPreviewConfig.previewWidth = 640;
            mCameraSurfaceView.oooo00o0o(mActivity, true, true, null);
            // The shared state is registered as the camera callback, so frames and camera events
            // go to the state rather than to this presenter.
            mCameraSurfaceView.setCameraCallback(state);
        }

        mBizFragment.onCameraPreviewBegin(0);
    }

    /**
     * Stops the preview asynchronously once the camera holder is available. The fragment is told
     * the preview ended even when the holder is null.
     */
    public void stopPreview() {
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.o0oooo00ooooo(new ResultCallback<CameraHolder>() {
                @Override
                public void onResult(CameraHolder result) {
                    if (result != null) {
                        result.stopPreview();
                    }
                    mBizFragment.onCameraPreviewEnd();
                }
            });
        }
    }

    /**
     * Creates the camera surface and avatar once and returns true on later calls. It returns false
     * when the fragment has no camera container, and then creates nothing.
     */
    public boolean initCameraView() {
        if (mCameraSurfaceView != null) {
            return true;
        }

        mCameraContainer = mBizFragment.getCameraContainer();
        if (mCameraContainer == null) {
            return false;
        }

        mCameraContainer.setVisibility(View.VISIBLE);
        mCameraSurfaceView = new CameraSurfaceView(mActivity, null);
        mAvatarView = new ImageView(mActivity, null);
        mAvatarView.setBackgroundColor(Color.WHITE);
        mAvatarView.setVisibility(View.VISIBLE);
        mAvatarView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The surface is added first and the avatar second; in a FrameLayout the later child draws
        // on top, so the avatar can hide the preview.
        mCameraContainer.addView(mCameraSurfaceView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mCameraContainer.addView(mAvatarView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        return true;
    }

    /**
     * Same pattern as initCameraView for the photinus layer: it creates one full-size view in the
     * fragment's container, or returns false when there is no container.
     */
    public boolean initPhotinusView() {
        if (mPhotinusView != null) {
            return true;
        }

        mPhotinusContianer = mBizFragment.getPhotinusContainer();
        if (mPhotinusContianer == null) {
            return false;
        }
        mPhotinusContianer.setVisibility(View.VISIBLE);
        mPhotinusView = new View(mActivity, null);
        mPhotinusContianer.addView(mPhotinusView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * Builds the validate task and either starts it here or, when the protocol has a next step,
     * queues it and moves to the next flow with PENDING. It runs on the TaskExecutor thread from
     * onFaceComplete, so the UI steps of the next-flow path are posted to uiControlHandler.
     */
    public void onFaceVerify() {
        boolean nextFlow = false;

        if (VerifyManager.getInstance().getProtocolContent() != null)
            nextFlow = VerifyManager.getInstance().getProtocolContent().hasNextProtocol();

        ValidateTask task = getVerifyTask(nextFlow);

        if (nextFlow) {
            // Queued rather than started; the activity finishes right after, so the next flow
            // depends on the queued task.
            ValidateTask.enqueue(task);

            uiControlHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBizFragment.onVerifyEnd();
                    VerifyManager.getInstance().gotoNextFlow(mActivity, "PENDING", "PENDING", DTFaceFacade.S_EXTRAS);
                    mActivity.finish();
                }
            });
        } else {
            MemoryService.getInstance().trigger("faceVerify");
            task.start();
        }
    }


    /**
     * Picks the encrypted or the plain face image by the encryption setting, then starts the
     * uploads. A missing image sends Z6004 and a missing OSS config sends Z1025 (the network
     * dialog); either way nothing is uploaded.
     */
    private void generateUploadContent(OSSConfig ossConfig) {
        FaceVerifyData verifyData = FaceVerifyState.getInstance().verifyData;
        byte[] safeFace = VerifyManager.getInstance().isEncryptionEnabled() ? verifyData.encryptedFaceImage : (verifyData.faceImage);
        if (safeFace == null) {
            sendErrorCode("Z6004");
            return;
        }
        if (ossConfig == null) {
            RecordService.getInstance().recordEvent(4, "uploadFaceImage", "status", "false", "errMsg", "ossConfig is invalid");
            sendErrorCode("Z1025");
            return;
        }
        generateOSSContent(safeFace, ossConfig);
    }

    /**
     * Returns true while another retry is allowed. It returns false when capture already
     * completed, or when the retry count reached the limit, in which case it also shows the
     * too-many-retries dialog whose OK sends Z1006.
     */
    public boolean checkRetryCount() {
        FaceVerifyState state = FaceVerifyState.getInstance();
        WorkState workState = state.workState;
        if (WorkState.FACE_COMPLETED == workState)
            return false;
        AndroidClientConfig config = VerifyManager.getInstance().getAndroidClientConfig();

        // The limit comes from the config's coll.retry and defaults to 4 when the config or coll
        // is missing. Example: with limit 4 and faceScanRetryCnt 4, this branch runs; a configured
        // 0 ends on the first timeout.
        int retryLimit = (config == null || config.getColl() == null) ? 4 : config.getColl().retry;
        if (faceScanRetryCnt >= retryLimit) {
            // Detaches the state listener, so no more detection events arrive while the final
            // dialog is up.
            state.resetListener(state.stateListener);

            MemoryService.getInstance().trigger("Z1006");

            showMessageBox(
                    ResourceTextProvider.getText(mActivity, "dialogTooManyRetriesTitle",
                            R.string.dtf_message_box_title_retry_face_scan_time_out),
                    ResourceTextProvider.getText(mActivity, "dialogTooManyRetriesMsg",
                            R.string.dtf_message_box_message_retry_face_scan_time_out),
                    ResourceTextProvider.getText(mActivity, "dialogTooManyRetriesConfirm",
                            R.string.dtf_message_box_message_btn_retry_ok_time_out),
                    null,
                    "Z1006",
                    new IDTUICallBack.MessageBoxCallBack() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOK() {
                            RecordService.getInstance().recordEvent(2, "faceScan", "status", "time out, not success");
                            sendErrorCode("Z1006");
                        }
                    }
            );
            return false;
        }

        return true;
    }

    /**
     * send error code
     */
    public void sendErrorCode(String errorCode) {
        // Same as the two-argument form with no detail, so the message object holds the bare code.
        sendErrorCode(errorCode, null);
    }

    /**
     * send error code
     */
    public void sendErrorCode(String code, String result) {
        // Errors always go through the handler as 903, so onErrorCode runs on the handler thread
        // whichever thread reported the error.
        Message msg = Message.obtain();
        msg.what = 903;
        msg.obj = result != null ? (code + CODE_SPLIT_SIGN + result) : code;
        uiControlHandler.sendMessage(msg);
    }

    /**
     * Records the rotation on the first size change. A later change with a different rotation ends
     * the session with Z1044, except while the page is stopped. Otherwise it passes the new size
     * to the fragment and makes the surface background transparent.
     */
    public void onCameraSizeChanged(double width, double height) {
        int rotation = RotationHelper.getRotation(null);
        if (pageStatus != STATUS_STOP) {
            if (this.rotation == -1) {
                this.rotation = rotation;
            } else if (rotation != this.rotation) {
                // Both rotations are logged before finishing, so the report shows the value before
                // and after.
                RecordService.getInstance().recordEvent(4, "rotationChanged", "rotationBefore", String.valueOf(this.rotation), "rotationCurrent", String.valueOf(rotation));
                sendResponseAndFinish("Z1044", "");
                return;
            }
        }

        if (mCameraSurfaceView != null) {
            mBizFragment.onCameraSizeChanged(width, height);
            mCameraSurfaceView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Writes the per-action cost report once per scan. "total" is actionEndTime minus
     * activityStartTime; for example, a start at 1000 and an end at 9000 give 8000. The open
     * action gets the same figure unless it was already timed. The JSON is merged into
     * VerifySessionCache.extraParams under verifyCost.
     */
    public void generateFaceDetectInfos(boolean actionSuccess) {
        Map<String, String> extra = new HashMap<>();

        synchronized (faceDetectCostInfos) {
            // A second call in the same scan, for example completion after an error, leaves the
            // first report unchanged.
            if (faceDetectCostInfos.containsKey("total")) {
                return;
            }
            // Zero means neither back nor pause stamped an end time, so the current time is used.
            if (0L == actionEndTime) {
                actionEndTime = System.currentTimeMillis();
            }
            long cost = actionEndTime - activityStartTime;
            faceDetectCostInfos.put("total", cost);
            //得到当前的动作
            String action = FaceVerifyUtils.getActionName(currentDetectAction);
            // Action 0 after a liveness action is the idle state between actions, so it gets no
            // entry and no actionEnd event.
            if (!((currentDetectAction == 0 && hasLivenessAction))) {
                if (!faceDetectCostInfos.containsKey(action)) {
                    faceDetectCostInfos.put(action, cost);
                }
                RecordService.getInstance().recordEvent(2, "actionEnd", "name", action, "cost", String.valueOf(cost), "type", actionSuccess ? "success" : "fail");
            }
            String value = JSON.toJSONString(faceDetectCostInfos);

            extra.put("verifyCost", value);
            RecordService.getInstance().recordEvent(2, "actionCost", "cost", value);
        }

        // Created on first use so putAll below never meets a null map.
        if (VerifySessionCache.getInstance().extraParams == null) {
            VerifySessionCache.getInstance().extraParams = new HashMap<>();
        }

        VerifySessionCache.getInstance().extraParams.putAll(extra);
    }

    /**
     * Records the time spent in the action being left, from actionStartTime to now, then restarts
     * the clock for the next action. An unknown action name is logged as an error unless no action
     * was active (-1).
     */
    public void addFaceDetectInfos(boolean detected) {
        String action = FaceVerifyUtils.getActionName(currentDetectAction);
        if ("null".equals(action)) {
            if (-1 != currentDetectAction) {
                RecordService.getInstance().recordEvent(3, "costActionCodeErr", "currentActionCode", String.valueOf(currentDetectAction));
            }
        } else {
            // Example: entering an action at 5000 and leaving it at 7200 records 2200 under that
            // action's name, replacing any earlier value.
            long cost = System.currentTimeMillis() - actionStartTime;
            RecordService.getInstance().recordEvent(2, "actionEnd", "name", action, "cost", String.valueOf(cost), "type", detected ? "success" : "fail");
            faceDetectCostInfos.put(action, cost);
        }
        actionStartTime = System.currentTimeMillis();
    }

    /**
     * Starts a new countdown for the current attempt. The length comes from the config's coll.time
     * in seconds as given, with 20 when the config is missing or the value is 0 or less. Expiry
     * shows the timeout dialog, and its OK triggers cleanAndRetryFaceScan.
     */
    public void retryFaceScan() {
        // Cleared so the next cost report measures to the real end of this attempt, not to an
        // earlier back or pause.
        actionEndTime = 0;

        AndroidClientConfig config = VerifyManager.getInstance().getAndroidClientConfig();

        final int totalTime = (config == null ||
                config.getColl() == null ||
                config.getColl().time <= 0) ? 20 : config.getColl().time;

        mCountDown = CountDownTimer.start(totalTime, new CountDownTimer.CountDownCallback() {

            @Override
            public void onCountDownUpdate(final int remaining) {
                // Callbacks may arrive off the main looper; they are re-posted to
                // uiControlHandler, and the method runs again there before touching the fragment.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    uiControlHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCountDownUpdate(remaining);
                        }
                    });
                    return;
                }

                mBizFragment.onTimeChanged(remaining, totalTime);
            }

            @Override
            public void onCountdownCompleted() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    uiControlHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCountdownCompleted();
                        }
                    });
                    return;
                }
                FaceVerifyState state = FaceVerifyState.getInstance();
                if (null != state.faceService) {
                    // Tells the native engine the time ran out before the scan is closed as
                    // failed.
                    state.faceService.updateNativeState(108, "");
                }
                // Closes the open action as not detected, so the timeout shows up in the cost map.
                addFaceDetectInfos(false);

                RecordService.getInstance().recordEvent(2, "faceScanFailed", "errType", "timeOut", "msg", FaceCaptureCache.getInstance().getErrorMsg());
                // When no retry is left, checkRetryCount has already shown its own dialog, and
                // nothing else happens here.
                if (checkRetryCount()) {
                    // Stops detection events while the dialog is up, so a late success cannot race
                    // the user's choice.
                    state.resetListener(state.stateListener);
                    String title = ResourceTextProvider.getText(mActivity, "dialogTimeOutTitle",
                            R.string.dtf_message_box_title_retry_face_scan);
                    // Any status other than running, such as paused after an interruption or still
                    // covered, switches the title to the operation-failed text.
                    if (pageStatus != STATUS_INIT) {
                        title = ResourceTextProvider.getText(mActivity, "dialogInterruptTitle",
                                R.string.dtf_message_box_title_operation_fail);
                    }
                    MemoryService.getInstance().trigger("Z1005");
                    showMessageBox(
                            title,
                            ResourceTextProvider.getText(mActivity, "dialogTimeOutMsg",
                                    R.string.dtf_message_box_message_retry_face_scan),
                            ResourceTextProvider.getText(mActivity, "dialogTimeOutConfirm",
                                    R.string.dtf_message_box_btn_retry_ok),
                            null,
                            "Z1005",
                            new IDTUICallBack.MessageBoxCallBack() {

                                @Override
                                public void onOK() {
                                    cleanAndRetryFaceScan();
                                }

                                @Override
                                public void onCancel() {
                                    RecordService.getInstance().recordEvent(2, "faceScan", "status", "time out, user back");
                                    sendErrorCode("Z1005");
                                }
                            }
                    );
                }

            }
        });

    }

    /**
     * Starts a new attempt after the user accepts a retry. It restarts a preview that onPause
     * stopped, bumps the retry count before the state and fragment read it (the first retry sends
     * 1), clears caches and timing, and posts 910 so retryFaceScan starts a new countdown.
     */
    private void cleanAndRetryFaceScan() {
        // Only a paused page needs this restart; in other states the preview is still running.
        if (pageStatus == STATUS_PAUSE && mCameraSurfaceView != null) {
            mCameraSurfaceView.o0oooo00ooooo(new ResultCallback<CameraHolder>() {
                @Override
                public void onResult(CameraHolder result) {
                    if (result != null && result.getCamera() != null) {
                        try {
                            result.getCamera().startPreview();
                        } catch (Throwable e) {
                            // A camera failure here is only logged; the retry goes on and relies
                            // on the next countdown to time out again.
                            RecordService.getInstance().recordEvent(4, "cameraException", "errMsg", RecordService.getStackTraceString(e));
                        }
                    }
                }
            });
        }
        pageStatus = STATUS_INIT;
        SgomInfoManager.updateToken();
        RecordService.getInstance().recordEvent(2, "faceScan", "status", "time out, user retry:" + faceScanRetryCnt);
        faceScanRetryCnt++;
        FaceCaptureCache.getInstance().clearCache();
        FaceVerifyState state = FaceVerifyState.getInstance();
        ToygerFaceService faceService = state.faceService;
        if (null != faceService) {
            try {
                // Both the state and the native engine get the new count. Errors are ignored, so a
                // missing or failing service does not block the retry.
                state.retryCount = faceScanRetryCnt;
                faceService.updateNativeState(107, String.valueOf(faceScanRetryCnt));
            } catch (Exception ignored) {
            }
        }
        mBizFragment.onRetry(faceScanRetryCnt);
        // Posted rather than called directly, so the new countdown starts after the fragment has
        // handled onRetry.
        uiControlHandler.sendEmptyMessage(910);
        currentDetectAction = -1;

        faceDetectCostInfos.clear();
    }

    /**
     * Builds the close handler shared by the fragment's close button and onBackPressed. onClose
     * tells the native engine, then asks the user to confirm. OK sends Z1008; cancel clears the
     * end-time stamp so the cost report keeps running.
     */
    public IDTFragment.ICloseCallBack getCloseCallBack() {
        return new IDTFragment.ICloseCallBack() {
            @Override
            public void onBack() {

            }

            @Override
            public void onClose() {
                FaceVerifyState state = FaceVerifyState.getInstance();
                if (null != state.faceService) {
                    // Tells the native engine about the close request before the dialog appears.
                    state.faceService.updateNativeState(109, "");
                }
                MemoryService.getInstance().trigger("Z1008");

                if (showMessageBox(ResourceTextProvider.getText(mActivity, "dialogExitTitle",
                                R.string.dtf_message_box_title_exit_tip),
                        ResourceTextProvider.getText(mActivity, "dialogExitMsg",
                                R.string.dtf_message_box_message_exit_tip),
                        ResourceTextProvider.getText(mActivity, "dialogExitConfirm",
                                R.string.dtf_message_box_btn_ok_tip),
                        ResourceTextProvider.getText(mActivity, "dialogExitCancel",
                                R.string.dtf_message_box_btn_cancel_tip),
                        "Z1008",
                        new IDTUICallBack.MessageBoxCallBack() {
                            @Override
                            public void onOK() {
                                RecordService.getInstance().recordEvent(2, "userBack", "type", "pressCloseButton");
                                sendErrorCode("Z1008");
                            }

                            @Override
                            public void onCancel() {
                                actionEndTime = 0;
                            }
                        })) {
                    // Runs only when the exit dialog actually appeared. If another box was already
                    // up, showMessageBox returned false and the capture cache and engine stay
                    // untouched.
                    RecordService.getInstance().recordEvent(2, "faceScanFailed", "errType", "back", "msg", FaceCaptureCache.getInstance().getErrorMsg());
                    FaceCaptureCache.getInstance().clearCache();
                    ToygerFaceService faceService = FaceVerifyState.getInstance().faceService;
                    if (null != faceService) {
                        try {
                            // Resets the engine while the dialog is open. Exceptions are swallowed
                            // because the dialog is already showing.
                            faceService.reset();
                        } catch (Exception e) {

                        }
                    }
                }
            }

        };
    }


    /**
     * Splits "code~_~detail", uses Z1000 for an empty code, closes the cost report as failed and
     * ends verification in the fragment. In skipped mode, except for code 3003, a known code shows
     * its dialog and finishes on OK; any other code finishes at once. Outside that mode, it
     * finishes with the detail message.
     */
    private void onErrorCode(String code) {
        String msg = "";
        if (code.contains(CODE_SPLIT_SIGN)) {
            String[] parts = code.split(CODE_SPLIT_SIGN);
            code = parts[0];
            msg = parts[1];
        }
        if (TextUtils.isEmpty(code)) {
            code = "Z1000";
        }
        generateFaceDetectInfos(false);
        mBizFragment.onVerifyEnd();
        // Code 3003 always finishes directly, even in skipped mode.
        boolean needLogout = code.equals("3003");
        if (VerifyManager.getInstance().isSkipped() && !needLogout) {
            final String finalCode = code;
            // Example: "Z1020~_~x" in skipped mode shows the camera-open dialog, and OK finishes
            // with ("Z1020", ""). The detail is dropped on this path.
            if (!showErrorMsgBox(code, new IDTUICallBack.MessageBoxCallBack() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOK() {
                    sendResponseAndFinish(finalCode, "");
                }
            })) {
                sendResponseAndFinish(code, "");
            }
        } else {
            sendResponseAndFinish(code, msg);
        }
    }

    /**
     * Shows one of four dialogs by code group: network, system error, camera open and not
     * supported. It returns true whenever the code belongs to a group, even if showMessageBox
     * declined because another box was up. Callers therefore read true as a known code, not as a
     * box on screen.
     */
    public boolean showErrorMsgBox(String code, IDTUICallBack.MessageBoxCallBack callback) {
        if ("Z1025".equals(code) || "Z1028".equals(code) || "Z1026".equals(code) || "Z1027".equals(code)
                || "Z1011".equals(code) || "Z1012".equals(code)) {
            showMessageBox(ResourceTextProvider.getText(mActivity, "dialogNetworkFailedTitle",
                            R.string.dtf_message_box_title_network),
                    ResourceTextProvider.getText(mActivity, "dialogNetworkFailedMsg",
                            R.string.dtf_message_box_message_network),
                    ResourceTextProvider.getText(mActivity, "dialogNetworkFailedConfirm",
                            R.string.dtf_message_box_btn_ok_tip),
                    null, code, callback);
            return true;
        }
        if ("Z1001".equals(code) || "Z1013".equals(code) || "Z1023".equals(code)) {
            showMessageBox(ResourceTextProvider.getText(mActivity, "dialogSDKErrTitle",
                            R.string.dtf_message_box_title_sys_error),
                    ResourceTextProvider.getText(mActivity, "dialogSDKErrMsg",
                            R.string.dtf_message_box_message_sys_error),
                    ResourceTextProvider.getText(mActivity, "dialogSDKErrConfirm",
                            R.string.dtf_message_box_btn_ok_tip),
                    null, code, callback);
            return true;
        }
        if ("Z1020".equals(code) || "Z1021".equals(code)) {
            showMessageBox(ResourceTextProvider.getText(mActivity, "dialogCamOpenFailedTitle",
                            R.string.dtf_message_box_title_camera_open_fail),
                    ResourceTextProvider.getText(mActivity, "dialogCamOpenFailedMsg",
                            R.string.dtf_message_box_message_reopen),
                    ResourceTextProvider.getText(mActivity, "dialogCamOpenFailedConfirm",
                            R.string.dtf_message_box_btn_ok_tip),
                    null, code, callback);
            return true;
        }
        if ("Z1004".equals(code) || "Z1003".equals(code) || "Z1018".equals(code) || "Z1002".equals(code)) {
            showMessageBox(ResourceTextProvider.getText(mActivity, "dialogArchSysFailedTitle",
                            R.string.dtf_message_box_title_not_support),
                    ResourceTextProvider.getText(mActivity, "dialogArchSysFailedMsg",
                            R.string.dtf_message_box_message_not_support),
                    ResourceTextProvider.getText(mActivity, "dialogArchSysFailedConfirm",
                            R.string.dtf_message_box_btn_ok_tip),
                    null, code, callback);
            return true;
        }
        return false;
    }

    /**
     * Keeps the face frame in the session cache before the capture cache releases its frame data
     * and bitmap, then sends the response and finishes the activity.
     */
    private void sendResponseAndFinish(String code, String msg) {
        // A frame stored earlier, for example by generateVerifyContent, is kept rather than
        // replaced.
        if (VerifySessionCache.getInstance().faceFrame == null) {
            VerifySessionCache.getInstance().faceFrame = FaceCaptureCache.getInstance().getFaceFrame();
        }
        FaceCaptureCache cache = FaceCaptureCache.getInstance();
        cache.frameData = null;
        try {
            Bitmap frameBitmap = cache.frameBitmap;
            // Recycling an already recycled bitmap is avoided, and any error here is ignored so
            // the response is still sent.
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                cache.frameBitmap.recycle();
            }
            cache.frameBitmap = null;
        } catch (Throwable ignored) {
        }
        RecordService.getInstance().recordEvent(2, "ToygerActivityClose", "errCode", code);
        FaceVerifyState.getInstance().sendResponse(code, msg);
        mActivity.finish();
    }

    /**
     * Work state saved when a dialog pauses the scan, and restored when the dialog closes.
     */
    private WorkState prevWorkState = null;

    /**
     * Pauses or resumes the countdown and the work state around a dialog. Pausing while already in
     * PAUSE only pauses the countdown, so prevWorkState keeps the real state instead of being
     * overwritten with PAUSE.
     */
    private void pauseFaceScanProcess(boolean isPause) {
        if (isPause && FaceVerifyState.getInstance().workState == WorkState.PAUSE) {
            //仅暂停倒计时
            if (null != mCountDown) {
                mCountDown.pause();
            }
            return;
        }

        if (isPause) {
            if (null != mCountDown) {
                mCountDown.pause();
            }
            // setWorkState returns the previous state, which is kept here so resume restores
            // exactly what was running.
            prevWorkState = FaceVerifyState.getInstance().setWorkState(WorkState.PAUSE);
        } else {
            if (null != mCountDown) {
                mCountDown.resume();
            }
            FaceVerifyState.getInstance().setWorkState(prevWorkState);
        }
    }

    public boolean isViewActive() {
        return mBizFragment.isActive();
    }

    /**
     * change the photinus background color
     */
    public void onChangePhotinusColor(int color) {
        if (null != mPhotinusView) {
            mPhotinusView.setBackgroundColor(color);
        }

        mBizFragment.onPhotinusColorUpdate(color);
    }

    /**
     * Handles a finished capture. It sets the stage, logs scan time, stops the preview and cancels
     * the countdown, posts removal of the camera surface, and then uploads and verifies on a
     * TaskExecutor thread.
     */
    private void onFaceComplete() {
        VerifyManager.getInstance().setCurrentStage("faceLiveness");

        long cost = System.currentTimeMillis() - faceScanStartTime;
        RecordService.getInstance().recordEvent(2, "faceScan", "status", "face completed", "scanCost", String.valueOf(cost));

        stopPreview();
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        RecordService.getInstance().recordEvent(2, "uploadFaceImage", "status", "start upload face image");
        // Posted so the surface is removed on the handler thread after stopPreview was requested.
        // A failure is only recorded.
        uiControlHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mCameraContainer.removeView(mCameraSurfaceView);
                } catch (Throwable e) {
                    RecordService.getInstance().recordException(e);
                }
            }
        });
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Uploads run first so that verifyContent holds object names for every slot before
                // onFaceVerify builds the params from them.
                generateUploadContent(VerifyManager.getInstance().resolveOssConfig());

                onFaceVerify();
            }
        });
    }

    /**
     * Uploads each non-null captured frame to a new slot, named by frameNames at the same index,
     * so the two lists must line up. The slots are not recorded by name, so these files do not
     * appear in the params' pairs list.
     */
    public void generateChameleonOSSContent(OSSConfig ossConfig) {
        ValidateResultHolder resultHolder = FaceVerifyState.getInstance().validateResult;
        if (resultHolder != null) {
            List<byte[]> contents = resultHolder.frames;
            byte[] content;
            for (int i = 0; i < contents.size(); i++) {
                content = contents.get(i);
                if (content != null && ossConfig != null) {
                    int slot = UploadSlotProvider.getInstance().nextSlot();

                    verifyContent.upload(slot, ossConfig.BucketName, resultHolder.frameNames.get(i), content, ossConfig, false);
                }
            }
        }
    }

    /**
     * Uploads everything the server needs. Fixed slots are 0 for the face image (only when
     * useOssAsPossible), 1 for photinus metadata, 2 for photinus video and 5 for the main video;
     * other files take the next free slot. Each named upload is recorded so generateVerifyContent
     * can list it.
     */
    public void generateOSSContent(byte[] faceImage, OSSConfig ossConfig) {
        NativeLogger.log(-291334075, null);
        int slot;
        FaceVerifyData verifyData = FaceVerifyState.getInstance().verifyData;
        // create verifyContent ossObjectName
        if (faceImage != null && VerifyManager.getInstance().useOssAsPossible()) {
            verifyContent.upload(0, ossConfig.BucketName, ossConfig.FileNamePrefix + "_0.jpeg", faceImage, ossConfig, false);
        }
        // The holder is read again before each section, so each section uses whatever biometric
        // holder the state has at that moment.
        List<FaceMediaItem> faceItems = null;
        BiometricHolder holder = FaceVerifyState.getInstance().biometricHolder;
        if (holder != null) {
            faceItems = holder.getFaceItems();
        }

        // Stays null without a holder and becomes empty when the holder has no verifyMetaInfo
        // extra; in both cases the metadata upload below is skipped.
        String metaInfo = null;
        holder = FaceVerifyState.getInstance().biometricHolder;
        if (holder != null) {
            if (holder.biometricInfo != null && holder.biometricInfo.extras != null && holder.biometricInfo.extras.containsKey("verifyMetaInfo")) {
                metaInfo = holder.biometricInfo.extras.get("verifyMetaInfo");
            } else {
                metaInfo = "";
            }
        }

        if (faceItems != null && faceItems.size() > 0) {
            for (FaceMediaItem item : faceItems) {
                slot = UploadSlotProvider.getInstance().nextSlot();
                // Object names drop "multipic_" and add "evidence_" for evidence items. Example:
                // an evidence item "multipic_left" is uploaded as the name built from the prefix,
                // "evidence_left" and "jpeg".
                verifyContent.upload(slot, ossConfig.BucketName,
                        CryptoUtils.buildObjectName(ossConfig.FileNamePrefix,
                                (item.evidence ? "evidence_" : "") + item.name.replace("multipic_", ""),
                                "jpeg"), item.data, ossConfig, false);
                verifyContent.recordSlot(item.name, slot);
                if (!TextUtils.isEmpty(metaInfo) && item.attributes != null && item.attributes.get("uuid") != null) {
                    // Each item's uuid inside the meta JSON is replaced by that item's object
                    // name, so the uploaded JSON points at the stored images. replaceAll treats
                    // the uuid as a regular expression.
                    metaInfo = metaInfo.replaceAll(item.attributes.get("uuid"), verifyContent.getObjectName(slot));
                }
            }
        }
        if (!TextUtils.isEmpty(metaInfo)) {
            // Uploaded after the loop, so the JSON already holds every replaced object name.
            slot = UploadSlotProvider.getInstance().nextSlot();
            verifyContent.upload(slot, ossConfig.BucketName,
                    CryptoUtils.buildObjectName(ossConfig.FileNamePrefix,
                            "verifyMetaInfo",
                            "json"), metaInfo.getBytes(), ossConfig, false);
            verifyContent.recordSlot("verifyMetaInfo", slot);
        }
        // create video name
        String videoPath = verifyData.videoPath;
        if (!TextUtils.isEmpty(videoPath)) {
            byte[] fileBytes = CryptoUtils.readFile(videoPath);
            if (fileBytes != null && fileBytes.length > 2) {
                // Files starting with "PK", the ZIP signature, are named .zip; everything else is
                // named .mp4.
                String extName = fileBytes[0] == 'P' && fileBytes[1] == 'K' ? "zip" : "mp4";
                verifyContent.upload(5, ossConfig.BucketName,
                        CryptoUtils.buildObjectName(ossConfig.FileNamePrefix,
                                "verifyvideo",
                                extName), fileBytes, ossConfig, true);
            } else {
                // A video of 2 bytes or fewer, or one that cannot be read, is logged and not
                // uploaded, so slot 5 stays empty.
                RecordService.getInstance().recordEvent(4, "uploadFaceVideo", "status", "false", "errMsg", "evidence is invalid");
            }
        }

        List<FaceMediaItem> videoItems = null;
        holder = FaceVerifyState.getInstance().biometricHolder;
        if (holder != null) {
            videoItems = holder.videoItems;
        }

        if (videoItems != null) {
            for (FaceMediaItem item : videoItems) {
                // The item that is the main video already went to slot 5, so only its name (alias
                // if set) is recorded against slot 5, with no second upload.
                if (TextUtils.equals(videoPath, item.fileId)) {
                    if (!TextUtils.isEmpty(item.alias)) {
                        verifyContent.recordSlot(item.alias, 5);
                    } else {
                        verifyContent.recordSlot(item.name, 5);
                    }
                    continue;
                }
                if (item.needUpload) {
                    byte[] fileBytes = CryptoUtils.readFile(item.fileId);
                    if (fileBytes != null && fileBytes.length > 2) {
                        String extName = fileBytes[0] == 'P' && fileBytes[1] == 'K' ? "zip" : "mp4";
                        slot = UploadSlotProvider.getInstance().nextSlot();
                        // The photinus video always takes slot 2 and is named "colorvideo",
                        // because generateVerifyContent reads slot 2 for the photinus video URL. A
                        // slot was still taken from the provider first.
                        if ("photinusVideoFileId".equals(item.name)) {
                            slot = 2;
                        }
                        verifyContent.upload(slot, ossConfig.BucketName,
                                CryptoUtils.buildObjectName(ossConfig.FileNamePrefix,
                                        item.name.replace("multipic_", "").replace("photinusVideoFileId", "colorvideo"),
                                        extName), fileBytes, ossConfig, false);
                        verifyContent.recordSlot(item.name, slot);
                    }
                } else {
                    // Items not marked for upload are logged as invalid and skipped.
                    RecordService.getInstance().recordEvent(4, "uploadFaceVideo", "status", "false", "errMsg", item.name + " is invalid");
                }
            }

        }

        holder = FaceVerifyState.getInstance().biometricHolder;
        List<FaceMediaItem> metadataItems = null;
        if (holder != null) {
            metadataItems = holder.getMetadataItems();
        }

        if (metadataItems != null) {
            for (FaceMediaItem item : metadataItems) {
                byte[] fileBytes = CryptoUtils.readFile(item.fileId);

                if (fileBytes != null && fileBytes.length > 2) {
                    slot = UploadSlotProvider.getInstance().nextSlot();
                    // Photinus metadata always takes slot 1 under the name "colorinfo", matching
                    // the slot generateVerifyContent reads for the photinus meta URL.
                    if ("photinusMetadataFileId".equals(item.name)) {
                        slot = 1;
                    }

                    verifyContent.upload(slot, ossConfig.BucketName,
                            CryptoUtils.buildObjectName(ossConfig.FileNamePrefix,
                                    item.name.replace("photinusMetadataFileId", "colorinfo"),
                                    "json"), fileBytes, ossConfig, false);
                    verifyContent.recordSlot(item.name, slot);
                }
            }
        }

        // Frame uploads use the protocol's own OSS config, not the one passed in; without it, only
        // an event is recorded.
        if (VerifyManager.getInstance().isNeedCheck()) {
            //如果protocal中的oss不为空 则使用
            OSSConfig ossChameleon = VerifyManager.getInstance().getProtocolOssConfig();
            if (ossChameleon != null)
                generateChameleonOSSContent(ossChameleon);
            else
                RecordService.getInstance().recordEvent(4, "Chameleon", "errMsg", "ossConfig is null");
        }
    }

    /**
     * Assembles ValidateParams from the captured data and the object names that generateOSSContent
     * stored. It also copies images, video and extras into VerifySessionCache for later result
     * callbacks, so it must run after the uploads were queued.
     */
    public ValidateParams generateVerifyContent() {
        String photinusMetaUrl = null;
        NativeLogger.log(-354339754, null);
        FaceVerifyData verifyData = FaceVerifyState.getInstance().verifyData;
        String certifyId = VerifyManager.getInstance().getCertifyId();
        TGFaceAttr faceAttr = verifyData.faceAttr;
        RecordService.getInstance().recordEvent(2, "startNetVerify", "status", "start net verify");
        boolean recordVideo = FaceVerifyState.getInstance().recordVideo;
        String videoMd5 = "";
        String videoUrl;
        // A video URL is set only when recording was on, the session needs video and a path
        // exists; otherwise it stays empty and no MD5 is computed.
        if (recordVideo && VerifyManager.getInstance().isNeedVideo()) {
            if (!TextUtils.isEmpty(verifyData.videoPath)) {
                videoMd5 = CryptoUtils.fileMd5(verifyData.videoPath);
                // Bare object name without a bucket; the worker adds "/bucket/" when it builds the
                // external params.
                videoUrl = verifyContent.getObjectName(5);
                RecordService.getInstance().recordEvent(2, "makeVideo", "status", "true");
            } else {
                RecordService.getInstance().recordEvent(4, "makeVideo", "status", "false");
                videoUrl = "";
            }
        } else {
            videoUrl = "";
        }
        OSSConfig ossConfig = VerifyManager.getInstance().resolveOssConfig();
        String bucketPath;
        if (ossConfig != null) {
            bucketPath = "/" + ossConfig.BucketName + "/";
        } else {
            bucketPath = "/";
        }
        String faceImageUrl = verifyContent.getObjectName(0);
        String photinusVideoUrl;
        if (FaceVerifyState.getInstance().videoEnabled) {
            // Photinus URLs are prefixed with "/bucket/" here, unlike the video URL, and stay
            // empty when their slot was never filled.
            photinusMetaUrl = verifyContent.getObjectName(1);
            if (!StringUtil.isEmpty(photinusMetaUrl)) {
                photinusMetaUrl = bucketPath + photinusMetaUrl;
            }
            photinusVideoUrl = verifyContent.getObjectName(2);
            if (!StringUtil.isEmpty(photinusVideoUrl)) {
                photinusVideoUrl = bucketPath + photinusVideoUrl;
            }
        } else {
            photinusVideoUrl = null;
        }
        OCRInfo ocrInfo = verifyData.ocrInfo;
        List<Pair<String, String>> uploadedFiles = new ArrayList<>();
        List<Pair<String, Integer>> slotRecords = verifyContent.getSlotRecords();
        // Example: recordSlot("verifyMetaInfo", 3) with bucket "b" and object "x.json" gives the
        // pair ("verifyMetaInfo", "/b/x.json"). Without an OSS config the list stays empty.
        if (ossConfig != null && slotRecords != null && slotRecords.size() > 0) {
            for (Pair<String, Integer> pair : slotRecords) {
                uploadedFiles.add(new Pair<>(pair.first,
                        "/" + ossConfig.BucketName + "/" + verifyContent.getObjectName(pair.second)));
            }
        }
        ValidateParams validateParams = new ValidateParams();
        validateParams.setCertifyId(certifyId);
        validateParams.setContext(VerifyManager.getInstance().getAppContext());
        validateParams.setPublicKey(CryptoUtils.readAsset(VerifyManager.getInstance().getAppContext(), "bid-log-key-public.key"));
        validateParams.setMetaInfo(VerifyManager.getInstance().getMetaInfo());
        validateParams.setBioData(verifyData.bioData);
        validateParams.setProtocolContent(VerifyManager.getInstance().getProtocolContent());
        validateParams.setVideoUrl(videoUrl);
        validateParams.setVideoMd5(videoMd5);
        validateParams.setFaceImageUrl(faceImageUrl);
        validateParams.setPhotinusMetaUrl(photinusMetaUrl);
        validateParams.setPhotinusVideoUrl(photinusVideoUrl);
        validateParams.setFaceImage(verifyData.faceImage);
        validateParams.setOcrInfo(ocrInfo);
        validateParams.setExtraVideo(verifyData.extraVideo);
        validateParams.setEyeImage(verifyData.eyeImage);
        validateParams.setMouthImage(verifyData.mouthImage);
        validateParams.setDetailImage(verifyData.detailImage);
        validateParams.setRetryCount(faceScanRetryCnt);
        validateParams.setPairs(uploadedFiles);
        ValidateResultHolder resultHolder = FaceVerifyState.getInstance().validateResult;
        if (resultHolder != null) {
            validateParams.setChameleon(resultHolder.chameleon);
            // Created when missing so the result always carries an extInfo JSON, even an empty
            // one.
            if (resultHolder.extInfo == null) {
                resultHolder.extInfo = new JSONObject();
            }
            validateParams.setExtInfo(resultHolder.extInfo.toJSONString());
        }
        FaceInfo faceInfo = verifyData.faceInfo;
        if (faceInfo != null) {
            Rect rect = faceInfo.rect;
            if (rect != null) {
                validateParams.setFaceRect(rect);
            }
        }
        if (faceAttr != null) {
            validateParams.setFaceRegion(faceAttr.faceRegion);
            validateParams.setConfidence(faceAttr.confidence);
            validateParams.setQuality(faceAttr.quality);
        }
        // Kept in the session cache so the data outlives onDestroy, which clears verifyData.
        VerifySessionCache.getInstance().videoPath = verifyData.videoPath;
        VerifySessionCache.getInstance().faceImage = verifyData.faceImage;
        VerifySessionCache.getInstance().extraVideo = verifyData.extraVideo;
        VerifySessionCache.getInstance().extraImage = verifyData.extraImage;
        VerifySessionCache.getInstance().faceFrame = FaceCaptureCache.getInstance().getFaceFrame();
        VerifySessionCache.getInstance().faceTemplate = verifyData.faceTemplate;
        Map<String, String> extraParams = verifyData.extraParams;
        if (extraParams != null) {
            if (VerifySessionCache.getInstance().extraParams == null) {
                VerifySessionCache.getInstance().extraParams = new HashMap<>();
            }
            VerifySessionCache.getInstance().extraParams.putAll(extraParams);
        }
        return validateParams;
    }

    /**
     * Adds upload-failure handling to the default callback. If any failed file name contains
     * "chameleon", the chameleon data is removed from the params and extInfo. Every pair whose
     * path contains a failed name is then removed, so the request no longer lists files that never
     * reached storage.
     */
    public ValidateCallback getValidateCallback() {
        return new DefaultValidateCallback() {
            @Override
            public boolean onContentUploadFailed(ValidateTask task, List<Pair<Integer, String>> failedList) {
                ValidateResultHolder resultHolder = FaceVerifyState.getInstance().validateResult;
                if (resultHolder != null && task != null) {
                    Map<String, Object> params = task.getParams();
                    ValidateParams validateParams = (ValidateParams) params.get("validateParams");
                    if (validateParams != null && failedList != null) {
                        for (Pair<Integer, String> pair : failedList) {
                            if (pair != null && pair.second != null && pair.second.contains("chameleon")) {
                                // chameleon upload failed, drop it from the result
                                validateParams.setChameleon(null);
                                if (resultHolder.extInfo != null) {
                                    resultHolder.extInfo.put("chameleon", "");
                                }
                                if (resultHolder.extInfo == null) {
                                    resultHolder.extInfo = new JSONObject();
                                }
                                validateParams.setExtInfo(resultHolder.extInfo.toJSONString());
                                break;
                            }
                        }
                    }
                }
                // Read outside the guard above, so it assumes the task carries its validateParams.
                ValidateParams validateParams = (ValidateParams) task.getParams().get("validateParams");
                List<Pair<String, String>> pairs = validateParams.getPairs();
                // remove the files that failed to upload
                for (Pair<Integer, String> failed : failedList) {
                    // Matches are collected first and removed afterwards, so the list is not
                    // changed while it is being indexed. Example: a failed "abc_left.jpeg" removes
                    // ("multipic_left", "/b/abc_left.jpeg").
                    List<Pair<String, String>> matched = new ArrayList<>();
                    for (int i = 0; i < pairs.size(); i++) {
                        if (pairs.get(i).second.contains(failed.second)) {
                            matched.add(pairs.get(i));
                        }
                    }
                    for (Pair<String, String> pair : matched) {
                        pairs.remove(pair);
                    }
                }
                validateParams.setPairs(pairs);
                return super.onContentUploadFailed(task, failedList);
            }

            @Override
            public void sendErrorCode(String code, String result) {
                // Routes task errors through the presenter's handler, so they end as a 903 message
                // and go through onErrorCode.
                FaceVerifyPresenter.this.sendErrorCode(code, result);
            }
        };
    }

    /**
     * Next-flow tasks get no validate callback, so their failures are not turned into error codes
     * here. The request body is built by the worker when the task runs, in one of two formats
     * chosen by useOssAsPossible. Both formats read the same paramsMap that is stored in the
     * task.
     */
    public ValidateTask getVerifyTask(boolean nextFlow) {
        // Built on the calling thread right after the uploads were queued, so every slot already
        // has its object name.
        ValidateParams validateParams = generateVerifyContent();
        ValidateCallback validateCallback;

        //判断是否校验
        if (nextFlow) {
            validateCallback = null;
        } else {
            validateCallback = getValidateCallback();
        }

        //赋值任务参数
        final Map<String, Object> paramsMap = new HashMap<>();

        // When a config id comes back, it is merged into the meta info JSON and the result
        // replaces the params' meta info. A parse failure leaves the meta info as it was.
        String sgomConfigId = SgomInfoManager.updateSgomInfo(-1910231429, null);
        if (!TextUtils.isEmpty(sgomConfigId)) {
            try {
                JSONObject jsonObject = JSON.parseObject(validateParams.getMetaInfo());
                jsonObject.put("zconfigId", sgomConfigId);
                validateParams.setMetaInfo(jsonObject.toJSONString());
            } catch (Exception e) {

            }
        }
        //任务参数
        paramsMap.put("validateParams", validateParams);
        // The task gets no extra retry for storage errors; failed uploads go to the callback
        // instead.
        paramsMap.put("ossErrorRetry", false);
        if (validateCallback != null)
            paramsMap.put("zimValidateCallback", validateCallback);

        long start = System.currentTimeMillis();
        //回调
        paramsMap.put("callback", new FaceVerifyTaskCallback(validateParams, start, paramsMap));
        // The uploader is bound to the same params object the worker fills, so upload results and
        // the request body refer to one instance.
        verifyContent.bindParams(validateParams);

        //创建上传任务
        ValidateTask task = new ValidateTask();
        task.setUploader(verifyContent);
        task.setParams(paramsMap);

        task.setWorker(new Runnable() {
            @Override
            public void run() {
                // This branch builds a full ValidateData from scratch: one face blob element that
                // points at the uploaded image URL, plus meta scores and collect info. The other
                // branch rewrites the bioData the engine produced.
                if (VerifyManager.getInstance().useOssAsPossible()) {
                    ValidateParams validateParams = (ValidateParams) paramsMap.get("validateParams");
                    String faceImageUrl = validateParams.getFaceImageUrl();
                    List<String> voiceFileIds = validateParams.getVoiceFileIds();
                    List<String> videoFileIds = validateParams.getVideoFileIds();

                    FaceInfo face = new FaceInfo();
                    face.confidence = validateParams.getConfidence();
                    if (validateParams.getFaceRect() != null)
                        face.rect = validateParams.getFaceRect();

                    face.feaVersion = "1.0";

                    BlobElem blobelem = new BlobElem();
                    blobelem.subType = "Pano";
                    blobelem.idx = 0;
                    blobelem.version = "1.0";
                    blobelem.type = "face";
                    blobelem.faceInfos = new ArrayList<>();
                    blobelem.faceInfos.add(face);
                    blobelem.content = faceImageUrl;

                    Blob zimBlob = new Blob();
                    zimBlob.blobVersion = "";
                    zimBlob.blobElem = new BlobElem[1];
                    zimBlob.blobElem[0] = blobelem;

                    Meta meta = new Meta();
                    meta.serialize = 1;
                    meta.type = "zface";
                    meta.score = new HashMap<>();
                    meta.score.put("quality", validateParams.getQualityMap());
                    // collectInfo exists before the helpers below add to it, so voice,
                    // screen-video and runtime entries share one map.
                    meta.collectInfo = new HashMap<>();
                    FaceVerifyUtils.applyMetaExtra(meta, validateParams);

                    if (voiceFileIds != null) {
                        meta.collectInfo.put("voiceAudioFileIds", voiceFileIds);
                    }

                    if (videoFileIds != null) {
                        meta.collectInfo.put("screenVideoFileIds", videoFileIds);
                    }

                    if (VerifyManager.getInstance().isNeedCheck()) {
                        FaceVerifyUtils.applyCollect(meta.collectInfo, validateParams);
                    }

                    FaceVerifyUtils.applyMeta(meta, validateParams);

                    // A failure to read the runtime hash only drops the runtimeInfo entry; the
                    // rest of the body is still built.
                    try {
                        String hash = validateParams.getRuntimeHash();
                        RuntimeInfo runtimeInfo = new RuntimeInfo();
                        runtimeInfo.hash = hash;
                        runtimeInfo.algVerison = "";
                        meta.collectInfo.put("runtimeInfo", runtimeInfo);
                    } catch (Exception e) {
                    }

                    ValidateData vData = new ValidateData();
                    vData.blob = zimBlob;
                    vData.meta = meta;

                    ValidateContent vContent = new ValidateContent();
                    vContent.content = JSON.toJSONString(vData);
                    BisBehavLog bisBehavLog = new BisBehavLog();
                    BisClientInfo bisClientInfo = new BisClientInfo();
                    bisClientInfo.setClientVer("2.3.44");
                    bisClientInfo.setModel(Build.MODEL);
                    bisClientInfo.setOs("android");
                    bisClientInfo.setOsVer(Build.VERSION.RELEASE);

                    ProtocolContent protocolContent = validateParams.getProtocolContent();

                    BisBehavToken token = new BisBehavToken();
                    // The token from the Android client config wins when present; otherwise the
                    // protocol-level token is used. The same rule fills bisToken below.
                    if (protocolContent != null) {
                        if (protocolContent.androidClientConfig != null && !TextUtils.isEmpty(protocolContent.androidClientConfig.token)) {
                            token.setToken(protocolContent.androidClientConfig.token);
                        } else {
                            token.setToken(protocolContent.token);
                        }
                        token.setSampleMode(protocolContent.sampleMode);
                        token.setType(protocolContent.type);
                    }
                    BisBehavCommon common = new BisBehavCommon();
                    common.setInvtp("normal");
                    common.setTm("");
                    common.setRetry(String.valueOf(validateParams.getRetryCount()));

                    ArrayList<BisBehavTask> behavTasks = new ArrayList<>();
                    bisBehavLog.setBehavCommon(common);
                    bisBehavLog.setBehavTask(behavTasks);
                    bisBehavLog.setBehavToken(token);
                    bisBehavLog.setClientInfo(bisClientInfo);

                    // In this branch the behaviour log is encrypted, and the content signature is
                    // set only when encryption is on.
                    vContent.behavLog = CryptoUtils.encryptLog(JSON.toJSONString(bisBehavLog));
                    vContent.contentSig = VerifyManager.getInstance().isEncryptionEnabled() ? CryptoUtils.toBase64(validateParams.getSignKey()) : "";
                    vContent.behavLogSig = "";

                    vContent.bisToken = "";
                    if (protocolContent != null) {
                        if (protocolContent.androidClientConfig != null && !TextUtils.isEmpty(protocolContent.androidClientConfig.token)) {
                            vContent.bisToken = protocolContent.androidClientConfig.token;
                        } else {
                            vContent.bisToken = protocolContent.token;
                        }
                    }

                    String contentJson = JSON.toJSONString(vContent);
                    // swap the bucket name in the content when source and target differ
                    String sourceBucket = VerifyManager.getInstance().getBucketName();
                    String targetBucket = VerifyManager.getInstance().getTargetBucketName();
                    // The replacement is plain text over the whole JSON, so every occurrence
                    // changes. Example: source "src" and target "dst" turn "/src/obj.jpeg" into
                    // "/dst/obj.jpeg".
                    String content = sourceBucket != null && targetBucket != null && !TextUtils.equals(sourceBucket, targetBucket)
                            ? contentJson.replace(sourceBucket, targetBucket) : contentJson;

                    validateParams.setContent(content);
                } else {
                    ValidateParams validateParams = (ValidateParams) paramsMap.get("validateParams");
                    ValidateContent vContent = new ValidateContent();
                    byte[] bioData = validateParams.getBioData();

                    // Without bioData the content is empty and logged; the body is still built and
                    // sent.
                    if (bioData != null) {
                        vContent.content = new String(bioData);
                    } else {
                        vContent.content = "";
                        RecordService.getInstance().recordEvent(4, "verifyParamsErr", "errMsg", "content is null");
                    }

                    // When parsing gives no wrapper, or the wrapper lacks meta or collect info,
                    // the raw bioData text is sent unchanged and no bucket swap is applied.
                    ValidateData wrapper = JSON.parseObject(vContent.content, ValidateData.class);
                    if (wrapper != null && wrapper.meta != null && wrapper.meta.collectInfo != null) {
                        // Collect and meta fields are merged only when a check is required or some
                        // uploaded files were recorded.
                        if (VerifyManager.getInstance().isNeedCheck() || validateParams.getPairs() != null && validateParams.getPairs().size() > 0) {
                            FaceVerifyUtils.applyCollect(wrapper.meta.collectInfo, validateParams);
                            FaceVerifyUtils.applyMeta(wrapper.meta, validateParams);
                            FaceVerifyUtils.applyMetaExtra(wrapper.meta, validateParams);
                        }
                        String wrapperJson = JSON.toJSONString(wrapper);
                        // swap the bucket name in the content when source and target differ
                        String sourceBucket = VerifyManager.getInstance().getBucketName();
                        String targetBucket = VerifyManager.getInstance().getTargetBucketName();
                        vContent.content = sourceBucket != null && targetBucket != null && !TextUtils.equals(sourceBucket, targetBucket)
                                ? wrapperJson.replace(sourceBucket, targetBucket) : wrapperJson;
                    }

                    // In this branch the content signature is always set, whatever the encryption
                    // setting.
                    vContent.contentSig = CryptoUtils.toBase64(validateParams.getSignKey());

                    BisBehavLog bisBehavLog = new BisBehavLog();
                    BisClientInfo bisClientInfo = new BisClientInfo();
                    bisClientInfo.setClientVer("2.3.44");
                    bisClientInfo.setModel(Build.MODEL);
                    bisClientInfo.setOs("android");
                    bisClientInfo.setOsVer(Build.VERSION.RELEASE);

                    ProtocolContent protocolContent = validateParams.getProtocolContent();

                    BisBehavToken token = new BisBehavToken();
                    if (protocolContent != null) {
                        if (protocolContent.androidClientConfig != null && !TextUtils.isEmpty(protocolContent.androidClientConfig.token)) {
                            token.setToken(protocolContent.androidClientConfig.token);
                        } else {
                            token.setToken(protocolContent.token);
                        }
                        token.setSampleMode(protocolContent.sampleMode);
                        token.setType(protocolContent.type);

                        // The device token is requested with the params' token seed and falls back
                        // to an empty string.
                        String apdidToken = SgomInfoManager.getTokenResult(validateParams.getTokenSeed());
                        token.setApdidToken(TextUtils.isEmpty(apdidToken) ? "" : apdidToken);
                    }
                    BisBehavCommon common = new BisBehavCommon();
                    common.setInvtp("normal");
                    common.setTm("");
                    common.setRetry(String.valueOf(validateParams.getRetryCount()));

                    ArrayList<BisBehavTask> behavTasks = new ArrayList<>();
                    bisBehavLog.setBehavCommon(common);
                    bisBehavLog.setBehavTask(behavTasks);
                    bisBehavLog.setBehavToken(token);
                    bisBehavLog.setClientInfo(bisClientInfo);

                    try {
                        StringBuilder result = new StringBuilder();
                        MessageDigest md = null;
                        try {
                            // The MD5 of the behaviour-log JSON becomes lowercase hex; for
                            // example, byte 0x0A formats as "0A" and then becomes "0a". If MD5 is
                            // unavailable, an empty string is added instead.
                            md = MessageDigest.getInstance("MD5");
                            md.update(JSON.toJSONString(bisBehavLog).getBytes());
                        } catch (NoSuchAlgorithmException ignored) {
                        }
                        // digest() 最后确定返回的结果
                        if (md != null) {
                            byte[] byteArray = md.digest();
                            for (byte b : byteArray) {
                                result.append(String.format("%02X", b));
                            }
                        }
                        String finalMD5 = result.toString().toLowerCase();
                        HandlerThreadPool.result_image_frame_hash.add(finalMD5);
                        // Unlike the other branch, the log is only Base64-encoded here, not
                        // encrypted.
                        vContent.behavLog = CryptoUtils.toBase64(JSON.toJSONString(bisBehavLog).getBytes());
                        vContent.behavLogSig = "";
                    } catch (Exception e) {
                        RecordService.getInstance().recordException(e);
                    }

                    vContent.bisToken = "";
                    if (protocolContent != null) {
                        if (protocolContent.androidClientConfig != null && !TextUtils.isEmpty(protocolContent.androidClientConfig.token)) {
                            vContent.bisToken = protocolContent.androidClientConfig.token;
                        } else {
                            vContent.bisToken = protocolContent.token;
                        }
                    }

                    // The whole ValidateContent is nested as a JSON string under zimData, next to
                    // zimId and externParam.
                    String zimData = JSON.toJSONString(vContent);

                    JSONObject paramObj = new JSONObject();
                    paramObj.put("zimId", validateParams.getZimId());
                    paramObj.put("zimData", zimData);

                    //参数内容
                    JSONObject externParam = new JSONObject();
                    externParam.put("meta_info", validateParams.getMetaInfo());

                    String videoUrl = validateParams.getVideoUrl();
                    if (!TextUtils.isEmpty(videoUrl)) {
                        // A video URL is sent as '/bucket/object', so resolveOssConfig must return
                        // a config whenever videoUrl is non-empty.
                        externParam.put("verifyVideo", "/" + VerifyManager.getInstance().resolveOssConfig().BucketName + "/" + videoUrl);
                        // The MD5 is sent only together with a video URL.
                        externParam.put("verifyVideoMd5", validateParams.getVideoMd5());
                    }

                    byte[] certImage = validateParams.getCertImage();
                    // Certificate fields are sent only when both OCR data and a certificate image
                    // exist.
                    if (validateParams.getOcrInfo() != null && certImage != null) {
                        externParam.put("cert_name", validateParams.getOcrInfo().name);
                        externParam.put("cert_no", validateParams.getOcrInfo().num);
                        externParam.put("cert_type", "IDCARD");
                        externParam.put("identity_type", "CERT");
                        externParam.put("custom_data_type", "BASE64_JPG");
                        externParam.put("custom_data", CryptoUtils.toBase64(certImage));
                    }

                    AndroidClientConfig clientConfig = VerifyManager.getInstance().getAndroidClientConfig();
                    //如果需要显示 限定生僻字 则使用 externParam 将姓名,身份证号回传
                    if (clientConfig != null && clientConfig.getNavi() != null && clientConfig.getNavi().isNeedRareCharUi()) {
                        // The name and ID from the flow override any OCR values and are then
                        // cleared in VerifyManager, so a later task cannot send them again.
                        externParam.put("cert_name", VerifyManager.getInstance().getFlowName());
                        VerifyManager.getInstance().setFlowName("");
                        externParam.put("cert_no", VerifyManager.getInstance().getBizId());
                        VerifyManager.getInstance().setBizId("");
                    }

                    //参数
                    paramObj.put("externParam", externParam);
                    //检验数据
                    validateParams.setContent(paramObj.toJSONString());

                    // The task's data entry is taken from the params after setContent, so it
                    // reflects the body just built.
                    paramsMap.put("data", validateParams.getResultData());
                }
            }
        });

        return task;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Starts covered, so the first preview shows the avatar. The uploader is keyed by the certify
     * ID, which must be set in VerifyManager before this runs.
     */
    @Override
    public void onCreate(IDTFragment fragment, Activity activity) {
        this.mBizFragment = fragment;
        this.mActivity = activity;
        pageStatus = STATUS_PREVIEW_COVER;
        verifyContent = new VerifyContentUploader("FACE", VerifyManager.getInstance().getCertifyId());
    }

    /**
     * Tears down the session. It cancels the countdown, releases the native service, detaches
     * listeners, and clears the state's handler under the state lock so no 9xx message can reach
     * this presenter later. Then it frees images and results, closes the biometric holder, queues
     * the release task, resets upload slots and drops pending messages.
     */
    @Override
    public void onDestroy() {
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        FaceVerifyState state = FaceVerifyState.getInstance();
        if (state.faceService != null) {
            try {
                state.faceService.release();
            } catch (Exception ignore) {
            }
        }
        state.resetListener(state.stateListener);
        state.resetListener(state.frameListener);
        // The lock matches the one the state holds when posting, so a message cannot be posted
        // after the handler was cleared.
        synchronized (state) {
            if (state.handler != null) {
                state.handler.removeCallbacksAndMessages(null);
                state.handler = null;
            }
        }
        state.token = null;
        state.faceService = null;
        state.alive = false;
        state.released = true;
        FaceVerifyData faceVerifyData = state.verifyData;
        // Recycled only when still live; the field is nulled in both cases.
        if (faceVerifyData.faceBitmap != null && !faceVerifyData.faceBitmap.isRecycled()) {
            faceVerifyData.faceBitmap.recycle();
            faceVerifyData.faceBitmap = null;
        }
        faceVerifyData.faceBitmap = null;
        faceVerifyData.videoPath = "";
        faceVerifyData.eyeImage = null;
        faceVerifyData.mouthImage = null;
        faceVerifyData.faceAttr = null;
        faceVerifyData.encryptedFaceImage = null;
        faceVerifyData.extraImage = null;
        faceVerifyData.extraVideo = null;
        faceVerifyData.faceImage = null;
        faceVerifyData.faceTemplate = null;

        if (state.validateResult != null) {
            state.validateResult.release();
            state.validateResult = null;
        }

        try {
            if (state.cameraController != null) {
                state.cameraController.release();
            }
        } catch (Throwable e) {
            RecordService.getInstance().recordException(e);
        }

        // A fresh data object replaces the cleared one, so the next session does not see this
        // session's fields.
        state.verifyData = new FaceVerifyData();
        BiometricHolder holder = state.biometricHolder;
        if (null != holder) {
            if (!holder.closed) {
                // The closed flag is set under the holder's lock, so code that syncs on the holder
                // sees a consistent value.
                synchronized (holder) {
                    holder.closed = true;
                }
            }
            state.biometricHolder = null;
        }

        state.uiListener = null;

        ToygerReleaseTask task = new ToygerReleaseTask(state);
        TaskExecutor.submit(task);
        // Slot numbers start again for the next session, so slot 5 and the other fixed numbers
        // stay free.
        UploadSlotProvider.getInstance().reset();

        String timeCost = Long.toString(System.currentTimeMillis() - activityStartTime);
        RecordService.getInstance().recordEvent(2, "destroyToygerActivity", "timeCost", timeCost);

        // Removes this presenter's own queued messages and runnables, including pending audio and
        // delayed 914 messages.
        uiControlHandler.removeCallbacksAndMessages(null);
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.o00o00ooo00o0();
        }
    }

    /**
     * Stamps the end time, then lets the fragment consume the back press first. If a dialog is up,
     * the press is swallowed; otherwise the close flow runs. Every path returns true, so the
     * activity never handles back itself.
     */
    @Override
    public boolean onBackPressed() {
        actionEndTime = System.currentTimeMillis();
        if (mBizFragment.onBackPressed()) {
            return true;
        }
        if (mBizFragment.hasShowMessageBox()) {
            return true;
        }
        if (closeCallBack == null) {
            closeCallBack = getCloseCallBack();
        }
        closeCallBack.onClose();
        return true;
    }

    /**
     * Handles interruption while scanning; it does nothing when stopped or once the work state is
     * RET, FACE_COMPLETED or PHOTINUS. When the ClientConfigUtil check returns true, it stops the
     * camera, cancels the countdown, shows an exit-only dialog and sets STATUS_PAUSE. When the
     * check returns false, the interruption is only logged.
     */
    @Override
    public void onPause() {
        actionEndTime = System.currentTimeMillis();
        final WorkState workState = FaceVerifyState.getInstance().workState;

        // Pause ToygerFacer
        if (pageStatus != STATUS_STOP && WorkState.RET != workState
                && WorkState.FACE_COMPLETED != workState
                && WorkState.PHOTINUS != workState) {
            // This single check decides both whether the camera stops and whether the interrupt
            // dialog and pause status follow.
            boolean verifyFlow = ClientConfigUtil.o0ooo0oooo();
            if (verifyFlow) {
                if (mCameraSurfaceView != null) {
                    mCameraSurfaceView.o0oooo00ooooo(new ResultCallback<CameraHolder>() {
                        @Override
                        public void onResult(CameraHolder result) {
                            if (result != null && result.getCamera() != null) {
                                try {
                                    result.stopCamera();
                                } catch (Throwable e) {
                                    RecordService.getInstance().recordEvent(4, "cameraException", "errMsg", RecordService.getStackTraceString(e));
                                }
                            }
                        }
                    });
                }
                if (null != mCountDown) {
                    mCountDown.cancel();
                }
            }

            //检测次数
            if (checkRetryCount()) {
                // Reached only while retries remain; otherwise checkRetryCount already showed the
                // too-many-retries dialog.
                RecordService.getInstance().recordEvent(3, "interrupt", "msg", "interrupt");
                if (verifyFlow) {
                    // The dialog offers only an exit button; pressing it sends Z1046 and ends the
                    // session.
                    showMessageBox(
                            ResourceTextProvider.getText(mActivity, "dialogInterruptTitle",
                                    R.string.dtf_message_box_title_operation_fail),
                            "",
                            null,
                            ResourceTextProvider.getText(mActivity, "dialogInterruptCancel",
                                    R.string.dtf_message_box_btn_retry_exit),
                            "Z1046",
                            new IDTUICallBack.MessageBoxCallBack() {
                                @Override
                                public void onOK() {

                                }

                                @Override
                                public void onCancel() {
                                    RecordService.getInstance().recordEvent(2, "userBack", "type", "pressCloseButton");
                                    sendErrorCode("Z1046");
                                }
                            });
                } else {
                    RecordService.getInstance().recordEvent(3, "interrupt", "msg", "hideInterruptDialog");
                }
            }
            if (verifyFlow) {
                pageStatus = STATUS_PAUSE;
            }
        }

    }

    /**
     * A page that reached onStop ends the session with Z1008 when it comes back; resuming from a
     * plain pause does nothing here.
     */
    @Override
    public void onResume() {
        // Resume ToygerFacer
        if (pageStatus == STATUS_STOP) {
            RecordService.getInstance().recordEvent(2, "userBack", "type", "pressBackClose", "msg", FaceCaptureCache.getInstance().getErrorMsg());
            sendErrorCode("Z1008");
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * Marks the page stopped, closes any dialog and covers the preview with the last frame,
     * unblurred, before the screen goes out of view.
     */
    @Override
    public void onStop() {
        pageStatus = STATUS_STOP;
        mBizFragment.hideMessageBox();
        showAvatar(true, false);
    }

    /**
     * Stores the fragment, returning early when it is null. It then installs the close and UI
     * callbacks, reports UI load success and starts the camera and engine through initToyger; the
     * callbacks must be set before initToyger produces events.
     */
    @Override
    public void onViewAttach(IDTFragment fragment, Activity activity) {
        this.mBizFragment = fragment;
        if (fragment == null) {
            return;
        }
        this.mActivity = activity;
        closeCallBack = getCloseCallBack();
        mBizFragment.setCloseCallBack(closeCallBack);
        mBizFragment.setDTCallBack(new IDTFragment.IDTCallBack() {
            @Override
            public void onElderAudioSwitch(boolean open) {
                isAudioOpen = open;
            }

            @Override
            public void onFaceRegionChange(Map<String, Object> regions) {
                // Any parse or update failure here is logged as updateFaceCaptureRegionError, and
                // the capture region stays as it was.
                try {
                    JSONObject regionInfo = new JSONObject();
                    JSONObject faceRegion = new JSONObject();
                    if (regions.containsKey("faceRegion")) {
                        faceRegion.put("faceRegion", JSON.parseArray((String) regions.get("faceRegion")));
                        int action = currentDetectAction;
                        // The face region is filed under the name of the action being detected.
                        // Example: action 2 with faceRegion "[1,2,3,4]" gives
                        // {"LeftYawLiveness":{"faceRegion":[1,2,3,4]}}; an unlisted action uses an
                        // empty name.
                        String actionName = action == 0 ? "NoLiveness"
                                : action == 1 ? "zfaceBlinkLiveness"
                                : action == 2 ? "LeftYawLiveness"
                                : action == 3 ? "RightYawLiveness"
                                : action == 5 ? "LipMovementLiveness"
                                : action == 6 ? "PhotinusLiveness"
                                : action == 7 ? "NearFarLiveness"
                                : action == 8 ? "EquipmentLiveness" : "";
                        regionInfo.put(actionName, faceRegion);
                    }
                    if (regions.containsKey("eleRegion")) {
                        JSONObject eleRegion = JSON.parseObject((String) regions.get("eleRegion"));
                        if (eleRegion == null) {
                            // An unparsable element region stops the update completely, so even a
                            // face region parsed above is not sent.
                            return;
                        }
                        algoParams.put("faceArea", eleRegion);
                        FaceVerifyState state = FaceVerifyState.getInstance();
                        if (algoParams != null) {
                            RecordService.getInstance().recordEvent(2, "toygerConfigUpdate", "msg", JSON.toJSONString(algoParams));
                            state.toygerConfig.putAll(algoParams);
                            // The merged config is marked unsynced, so the new face area is
                            // treated as not yet applied.
                            state.configSynced = false;
                        }
                        // The equipment entry reuses the same face-region object, which is empty
                        // when no faceRegion key was given.
                        regionInfo.put("EquipmentLiveness", faceRegion);
                    }
                    String regionJson = regionInfo.toJSONString();
                    ToygerFaceService faceService = FaceVerifyState.getInstance().faceService;
                    if (faceService != null) {
                        try {
                            // The combined region JSON goes to the native engine; errors are
                            // ignored and the event below is still logged.
                            faceService.updateNativeState(102, regionJson);
                        } catch (Exception ignored) {
                        }
                    }
                    RecordService.getInstance().recordEvent(2, "updateFaceCaptureRegion", "msg", regionInfo.toJSONString());
                } catch (Throwable e) {
                    RecordService.getInstance().recordEvent(3, "updateFaceCaptureRegionError", "errMsg", RecordService.getStackTraceString(e));
                }
            }
        });
        mBizFragment.onUILoadSuccess();
        initToyger();
    }

    /**
     * Shows a dialog through the fragment and pauses the scan while it is up. It returns false,
     * showing nothing and never calling the callback, when another box is already visible. Both
     * buttons resume the scan before the caller's callback runs.
     */
    public boolean showMessageBox(String title, String message, String okButton, String cancelButton, final String code, final IDTUICallBack.MessageBoxCallBack callback) {
        // Stops any spoken prompt so it does not play over the dialog.
        if (isAudioOpen) {
            AudioPromptPlayer.stop();
        }

        if (mBizFragment.hasShowMessageBox()) return false;

        boolean result = mBizFragment.onMessageBoxShow(title, message, okButton, cancelButton, code, new IDTUICallBack.MessageBoxCallBack() {
            @Override
            public void onCancel() {
                pauseFaceScanProcess(false);
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onOK() {
                pauseFaceScanProcess(false);
                if (callback != null) {
                    callback.onOK();
                }
            }
        });

        // Pauses only when the fragment confirms the box is shown, so a refused box leaves the
        // countdown running.
        if (result)
            pauseFaceScanProcess(true);

        return result;
    }

    //=================VIEW CONTROL =======================

    /**
     * 显示和隐藏 Avatar 图片
     * <p>
     * Show or hide the avatar view.
     *
     * @param visible true是显示，否则false
     */
    private void showAvatar(boolean visible, boolean needBlur) {
        // Does nothing before initCameraView has created the avatar.
        if (mAvatarView == null) {
            return;
        }

        if (!visible) {
            mAvatarView.setVisibility(View.GONE);
        } else {
            // An avatar already visible keeps its current image; only the change from hidden to
            // visible renders a new frame.
            if (mAvatarView.getVisibility() == View.VISIBLE) {
                return;
            }
            mAvatarView.setVisibility(View.VISIBLE);

            FaceCaptureCache cache = FaceCaptureCache.getInstance();
            // Renders the last captured frame from the capture cache; when the result is null, the
            // avatar is shown with its existing image or white background.
            Bitmap frame = cache.renderBitmap(cache.frameData, cache.frameWidth, cache.frameHeight, cache.frameRotation, true);

            if (needBlur) {
                if (frame != null) {
                    Bitmap blurred = null;
                    try {
                        // Downscales to one sixth in ARGB_4444 before processing. Example: a
                        // 640x480 frame becomes 106x80, since 640/6 = 106.67 is truncated.
                        blurred = Bitmap.createBitmap((int) (frame.getWidth() / 6.0f),
                                (int) (frame.getHeight() / 6.0f), Bitmap.Config.ARGB_4444);

                        Canvas canvas = new Canvas(blurred);
                        canvas.scale(1 / 6.0f, 1 / 6.0f);
                        Paint paint = new Paint();
                        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                        canvas.drawBitmap(frame, 0, 0, paint);
                        // The processed bitmap replaces the downscaled one. On OutOfMemoryError,
                        // blurred stays null or holds the unprocessed bitmap, and the check below
                        // handles both cases.
                        blurred = FaceVerifyUtils.processBitmap(blurred, 1, true);
                    } catch (OutOfMemoryError e) {
                    }
                    if (null != blurred) {
                        mAvatarView.setImageBitmap(blurred);
                    }
                }
            } else {
                if (frame != null) {
                    // A copy is shown, so the avatar does not share the bitmap returned by the
                    // capture cache.
                    mAvatarView.setImageBitmap(Bitmap.createBitmap(frame));
                }
            }
        }

    }

}

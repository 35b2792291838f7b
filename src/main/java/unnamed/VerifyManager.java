/*
 * Holds process-wide state for one verification session in a lazily created singleton: callbacks
 * and fragment classes from the caller, session IDs and status strings, and the protocol from the
 * server. Most config getters walk protocol, then protocolContent, then a nested config, and
 * return null or a default when any link is missing, so callers must expect nulls before
 * setProtocol runs. setProtocol resets the cached OSS expiry, publishes a token into
 * FaceDataFrameInfo.info_cache and updates the simple-flags switch, while nearFarLivenessState,
 * ossExpires and deviceInfo fill on first read. sendErrorCode ends a flow by handing a code to the
 * result callback on the main thread, and release clears callbacks and per-session fields so the
 * same instance can serve the next session.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.dtf.face.api.IDTFragment;
import com.dtf.face.api.IDTLoadingFragment;
import com.dtf.face.api.IDTUIListener;
import com.dtf.face.config.AndroidClientConfig;
import com.dtf.face.config.AndroidDocConfig;
import com.dtf.face.config.Coll;
import com.dtf.face.config.CustomUIConfig;
import com.dtf.face.config.NavigatePage;
import com.dtf.face.config.OSSConfig;
import com.dtf.face.config.Protocol;
import com.dtf.face.config.ProtocolContent;
import com.dtf.face.config.SDKAction;
import com.dtf.face.config.SceneEnv;
import com.dtf.face.config.SolutionConfig;
import com.dtf.face.config.WishConfig;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.model.NetworkEnv;
import com.dtf.face.utils.ClientConfigUtil;
import com.dtf.face.verify.IFlowCheck;
import com.dtf.face.verify.IOcrResultCallback;
import com.dtf.face.verify.IVerifyResultCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VerifyManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile VerifyManager sInstance;

    /**
     * Null until putExtInfo is first called; later puts overwrite equal keys, and release sets it
     * back to null.
     */
    public JSONObject extInfo;

    public OSSConfig ossConfig;

    public String sceneId;

    public NetworkEnv networkEnv;

    public IVerifyResultCallBack verifyResultCallBack;

    /**
     * Held weakly so the manager does not keep an Activity alive; getContext returns null once the
     * referent is collected or cleared.
     */
    public WeakReference<Context> contextRef;

    public Class<? extends IDTFragment> customFragmentClass;

    public WishConfig wishConfig;

    public String metaInfo;

    public Class<? extends IDTFragment> alternateFragmentClass;

    public boolean webMode;

    public String deviceInfo;

    public boolean forceHideTip;

    public String bizId;

    public String certifyId;

    public Class<? extends IDTLoadingFragment> loadingFragmentClass;

    public String remark;

    public String channel;

    /**
     * Written once by setAppContext and never cleared by release, so it carries over between
     * sessions.
     */
    public Context appContext;

    public Class customClass;

    public Class<? extends IDTFragment> livenessFragmentClass;

    public IFlowCheck flowCheck;

    public IOcrResultCallback ocrResultCallback;

    public boolean debugMode;

    public Protocol protocol;

    public String bucketName;

    public IDTUIListener customUiListener;

    public String guardToken;

    /**
     * getUiListener always returns this default object, whatever customUiListener holds.
     */
    public DefaultUiListener defaultUiListener = new DefaultUiListener();

    /**
     * Default of 20; setCaptureCount only replaces it with a positive value, and release does not
     * reset it.
     */
    public int captureCount = 20;

    public int detectCount = 20;

    /**
     * Stays true until updateEncryptionEnabled finds an upload config and reads its degrade flag.
     */
    public boolean encryptionEnabled = true;

    /**
     * Makes getAppContext report Z1045 at most once per process; release never resets it.
     */
    public AtomicBoolean contextErrorSent = new AtomicBoolean(false);

    public boolean localSkip = false;

    public boolean remoteSkip = false;

    public Map<String, String> customMessages = new HashMap<String, String>();

    public boolean retryMode = false;

    /**
     * Tri-state cache for isNearFarLiveness: -1 not yet decided, 1 enabled, 0 disabled; release
     * sets it back to -1.
     */
    public int nearFarLivenessState = -1;

    public String sessionId = "";

    /**
     * -1 means not yet computed; getOssExpires fills it, and setProtocol and release reset it.
     */
    public long ossExpires = -1L;

    public boolean refreshMode = false;

    /**
     * An empty value is read as "init" by getCurrentStage.
     */
    public String currentStage = "";

    /**
     * The three status strings start at "0" and release puts them back to "0".
     */
    public String verifyStatus = "0";

    public String ocrStatus = "0";

    public String uploadStatus = "0";

    /**
     * 0 means unset; setStartTime only writes while it is still 0.
     */
    public long startTime = 0L;

    /**
     * isAntPlatform calls equals on this value, so setPlatform must not be given null.
     */
    public String platform = "ant";

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static VerifyManager getInstance() {
        if (sInstance == null) {
            synchronized (VerifyManager.class) {
                if (sInstance == null) {
                    sInstance = new VerifyManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Delegates to the registered flow check; with none registered it returns false, so the caller
     * does not move on.
     */
    public boolean gotoNextFlow(Context context, String code, String message, Map<String, Object> extras) {
        IFlowCheck flowCheck = this.flowCheck;
        if (flowCheck != null) {
            return flowCheck.gotoNextFlow(context, code, message, extras);
        }
        return false;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public WishConfig getWishConfig() {
        return this.wishConfig;
    }

    /**
     * Because loadGuardToken keeps the previous token when the native call yields nothing, the
     * field keeps its last non-empty value.
     */
    public String updateGuardToken() {
        return this.guardToken = loadGuardToken();
    }

    public String getUploadStatus() {
        return this.uploadStatus;
    }

    public void putExtInfo(JSONObject object) {
        if (this.extInfo == null) {
            this.extInfo = new JSONObject();
        }
        this.extInfo.putAll(object);
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public OSSConfig getOssConfig() {
        return this.ossConfig;
    }

    public void setNetworkEnv(NetworkEnv networkEnv) {
        this.networkEnv = networkEnv;
    }

    public boolean isRemoteSkip() {
        return this.remoteSkip;
    }

    public String getOcrStatus() {
        return this.ocrStatus;
    }

    /**
     * Only the first non-null context is kept, and as its application context, so later calls are
     * ignored and no Activity is held.
     */
    public VerifyManager setAppContext(Context context) {
        if (this.appContext == null && context != null) {
            this.appContext = context.getApplicationContext();
        }
        return this;
    }

    /**
     * Writes "init" back into the field, so a later read also sees "init" even before any stage is
     * set.
     */
    public String getCurrentStage() {
        if (TextUtils.isEmpty(this.currentStage)) {
            this.currentStage = "init";
        }
        return this.currentStage;
    }

    public String getChannel() {
        return this.channel;
    }

    public Class<? extends IDTFragment> getAlternateFragmentClass() {
        return this.alternateFragmentClass;
    }

    public void setCertifyId(String certifyId) {
        this.certifyId = certifyId;
    }

    public String getSceneId() {
        return this.sceneId;
    }

    public String getBizId() {
        return this.bizId;
    }

    public Class<? extends IDTFragment> getCustomFragmentClass() {
        return this.customFragmentClass;
    }

    public JSONObject getExtInfo() {
        return this.extInfo;
    }

    /**
     * True only when the client config's ui value equals 993; false while no protocol is loaded.
     */
    public boolean isCustomUiMode() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        return androidClientConfig != null && androidClientConfig.getUi() == 993;
    }

    public VerifyManager setMetaInfo(String metaInfo) {
        this.metaInfo = metaInfo;
        return this;
    }

    /**
     * True only when the doc config's coll opType equals "NFC" exactly, case included; any missing
     * link gives false.
     */
    public boolean isNfcDoc() {
        Protocol protocol = this.protocol;
        if (protocol != null) {
            ProtocolContent protocolContent = protocol.protocolContent;
            if (protocolContent != null) {
                AndroidDocConfig docConfig = protocolContent.docConfig;
                if (docConfig != null && docConfig.getColl() != null
                        && "NFC".equals(this.protocol.protocolContent.docConfig.getColl().opType)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setRefreshMode(boolean refreshMode) {
        this.refreshMode = refreshMode;
    }

    public void setCustomFragmentClass(Class<? extends IDTFragment> fragmentClass) {
        this.customFragmentClass = fragmentClass;
    }

    public String getRemark() {
        return this.remark;
    }

    /**
     * Returns the same docConfig as findDocConfig, or null when protocol or content is missing.
     */
    public AndroidDocConfig getAndroidDocConfig() {
        Protocol protocol = this.protocol;
        if (protocol != null) {
            ProtocolContent protocolContent = protocol.protocolContent;
            if (protocolContent != null) {
                return protocolContent.docConfig;
            }
        }
        return null;
    }

    public int getCaptureCount() {
        return this.captureCount;
    }

    /**
     * Null keys are dropped; a null or empty value still counts as no custom text in
     * getErrorMessage.
     */
    public void putCustomMessage(String key, String value) {
        if (key != null) {
            this.customMessages.put(key, value);
        }
    }

    public IDTUIListener getUiListener() {
        return this.defaultUiListener;
    }

    /**
   * 获取client_config信息
   */
    public AndroidClientConfig getAndroidClientConfig() {
        Protocol protocol = this.protocol;
        if (protocol != null) {
            ProtocolContent protocolContent = protocol.protocolContent;
            if (protocolContent != null) {
                return protocolContent.androidClientConfig;
            }
        }
        return null;
    }

    public String getCertifyId() {
        return this.certifyId;
    }

    public boolean isRefreshMode() {
        return this.refreshMode;
    }

    /**
     * Detection stays on unless simpleFlags has an "enable" key whose value is false:
     * {"enable":false} switches it off, while {} or a missing config switches it on.
     */
    public void updateSimpleFlagsDetect() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        if (androidClientConfig == null) {
            SgomInfoManager.setSimpleFlagsDetect(true);
            return;
        }
        JSONObject simpleFlags = androidClientConfig.getSimpleFlags();
        if (simpleFlags != null && simpleFlags.containsKey("enable") && !simpleFlags.getBooleanValue("enable")) {
            SgomInfoManager.setSimpleFlagsDetect(false);
            return;
        }
        SgomInfoManager.setSimpleFlagsDetect(true);
    }

    public int getDetectCount() {
        return this.detectCount;
    }

    /**
     * ossExpires is reset first so getOssExpires recomputes from the new protocol's sysTime;
     * nearFarLivenessState is not reset here.
     */
    public void setProtocol(Protocol protocol) {
        this.ossExpires = -1L;
        this.protocol = protocol;
        if (protocol != null) {
            ProtocolContent protocolContent = protocol.protocolContent;
            if (protocolContent != null) {
                AndroidClientConfig androidClientConfig = protocolContent.androidClientConfig;
                // The client config's token wins when non-empty; otherwise the content-level
                // token, which may be null, is published. A null protocol or content leaves
                // info_cache as it was.
                if (androidClientConfig != null && !TextUtils.isEmpty(androidClientConfig.token)) {
                    FaceDataFrameInfo.info_cache = this.protocol.protocolContent.androidClientConfig.token;
                } else {
                    FaceDataFrameInfo.info_cache = this.protocol.protocolContent.token;
                }
            }
        }
        // Runs even for a null protocol, which turns simple-flags detection on.
        updateSimpleFlagsDetect();
    }

    public IOcrResultCallback getOcrResultCallback() {
        return this.ocrResultCallback;
    }

    public Class getCustomClass() {
        return this.customClass;
    }

    /**
     * Each read first fetches the current guard token and writes it into metaInfo, so the value
     * returned carries the latest token when metaInfo is JSON.
     */
    public String getMetaInfo() {
        refreshGuardToken();
        return this.metaInfo;
    }

    public boolean isForceHideTip() {
        return this.forceHideTip;
    }

    /**
     * Checks only while the state is -1. Without a client config or algorithm object it stays -1
     * and is checked again on the next call; once 0 or 1 it is cached until release, even if the
     * protocol changes.
     */
    public boolean isNearFarLiveness() {
        if (this.nearFarLivenessState == -1) {
            AndroidClientConfig androidClientConfig = VerifyManager.getInstance().getAndroidClientConfig();
            if (androidClientConfig != null) {
                JSONObject algorithm = androidClientConfig.getAlgorithm();
                if (algorithm != null) {
                    JSONArray algorithmArray = algorithm.getJSONArray("liveness_combination");
                    // Example: liveness_combination ["NearFarLiveness"] gives 1; a missing array
                    // or one without that entry gives 0.
                    if (algorithmArray != null && algorithmArray.contains("NearFarLiveness")) {
                        this.nearFarLivenessState = 1;
                    } else {
                        this.nearFarLivenessState = 0;
                    }
                }
            }
        }
        return this.nearFarLivenessState == 1;
    }

    /**
     * Zero and negative counts are ignored, leaving the earlier value.
     */
    public void setDetectCount(int detectCount) {
        if (detectCount > 0) {
            this.detectCount = detectCount;
        }
    }

    public void setPlatform(String platform) {
        this.platform = platform;
        // Asks RecordService to reset its log file path after every change of platform.
        RecordService.getInstance().resetLogFilePath();
    }

    /**
     * Prefers the solution config's navi; falls back to the client config's navi when the solution
     * config or its navi is null. Returns null without a protocol or content.
     */
    public NavigatePage getNavigatePage() {
        Protocol protocol = this.protocol;
        NavigatePage page = null;
        if (protocol != null) {
            ProtocolContent protocolContent = protocol.protocolContent;
            if (protocolContent != null) {
                SolutionConfig solutionConfig = protocolContent.solutionConfig;
                if (solutionConfig != null) {
                    page = solutionConfig.navi;
                }
                if (page == null) {
                    AndroidClientConfig androidClientConfig = protocolContent.androidClientConfig;
                    if (androidClientConfig != null) {
                        page = androidClientConfig.getNavi();
                    }
                }
            }
        }
        return page;
    }

    public VerifyManager setFlowCheck(IFlowCheck flowCheck) {
        this.flowCheck = flowCheck;
        return this;
    }

    public void setRetryMode(boolean retryMode) {
        this.retryMode = retryMode;
    }

    public void setCustomUiListener(IDTUIListener listener) {
        this.customUiListener = listener;
    }

    public void setLivenessFragmentClass(Class<? extends IDTFragment> fragmentClass) {
        this.livenessFragmentClass = fragmentClass;
        if (fragmentClass != null) {
            // A non-null class is logged by name as custom liveness content; null only clears the
            // field.
            RecordService.getInstance().recordEvent(2, "customContent", "type", "liveness", "msg", fragmentClass.getName());
        }
    }

    public boolean isWebMode() {
        return this.webMode;
    }

    /**
     * Null when no context was ever set, when it was collected, or after release cleared the
     * reference.
     */
    public Context getContext() {
        WeakReference<Context> weakReference = this.contextRef;
        return weakReference != null ? weakReference.get() : null;
    }

    public IDTUIListener getCustomUiListener() {
        return this.customUiListener;
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    /**
    * 根据错误码获取文案，优先使用自定义文案
    */
    public String getErrorMessage(String code) {
        // code must be non-null, since startsWith is called on it. The replace removes every
        // occurrence of the prefix, not just the leading one.
        String message = code;
        if (message.startsWith("VerifyError|")) {
            message = message.replace("VerifyError|", "");
        }
        // A caller-supplied text from putCustomMessage takes priority over the asset table.
        String customMsg = VerifyManager.getInstance().getCustomMessage(message);
        if (!TextUtils.isEmpty(customMsg)) {
            return customMsg;
        }
        try {
            // The asset is read and parsed on every call; getAppContext may report Z1045 here when
            // no app context was set yet.
            JSONObject codeTexts = JSON.parseObject(StreamUtils.readString(getAppContext().getResources().getAssets()
                    .open("dtf_code_config.json")));
            // Lookup tries the bare code first, then code plus "-Android". Example: code
            // "VerifyError|ABC" becomes key "ABC"; if the table maps it to "Msg", the result is
            // "Msg" followed by "ABC" in parentheses.
            if (codeTexts.containsKey(message)) {
                customMsg = codeTexts.getString(message) + "\uff08" + message + ")";
            } else if (codeTexts.containsKey(message + "-Android")) {
                customMsg = codeTexts.getString(message + "-Android") + "\uff08" + message + ")";
            } else {
                // With neither key present only a log event is written, and the method returns the
                // custom lookup result, which is null or empty.
                RecordService.getInstance().recordEvent(4, "errConfigParseError", "msg", message + "'s reason is not exist.");
            }
        } catch (Throwable throwable) {
        }
        // Any failure to open or parse the asset is swallowed and yields that same null or empty
        // value.
        return customMsg;
    }

    public void setLocalSkip(boolean localSkip) {
        this.localSkip = localSkip;
    }

    /**
    * 将guardToken写入metaInfo
    */
    public String refreshGuardToken() {
        // The token can be null, in which case null is written under guardToken.
        String token = updateGuardToken();
        // When metaInfo is not valid JSON the parse error is swallowed and metaInfo is left
        // unchanged.
        if (!TextUtils.isEmpty(this.metaInfo)) {
            try {
                JSONObject meta = JSON.parseObject(this.metaInfo);
                meta.put("guardToken", token);
                this.metaInfo = meta.toJSONString();
            } catch (Throwable e) {
            }
        }
        return token;
    }

    public void setCustomClass(Class customClass) {
        this.customClass = customClass;
    }

    /**
     * Skipped when either the local or the remote flag is set.
     */
    public boolean isSkipped() {
        return this.localSkip || isRemoteSkip();
    }

    public void setWebMode(boolean isUsingWeb) {
        this.webMode = isUsingWeb;
    }

    public AndroidDocConfig findDocConfig() {
        Protocol protocol = this.protocol;
        if (protocol != null) {
            ProtocolContent protocolContent = protocol.protocolContent;
            if (protocolContent != null) {
                AndroidDocConfig docConfig = protocolContent.docConfig;
                if (docConfig != null) {
                    return docConfig;
                }
            }
        }
        return null;
    }

    public VerifyManager setVerifyResultCallBack(IVerifyResultCallBack callback) {
        this.verifyResultCallBack = callback;
        return this;
    }

    /**
     * Returns the cached value when one exists; otherwise derives it from the client config's
     * sysTime.
     */
    public long getOssExpires() {
        if (this.ossExpires != -1L) {
            return this.ossExpires;
        }
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        if (androidClientConfig != null) {
            SceneEnv scene = androidClientConfig.getSceneEnv();
            if (scene != null) {
                try {
                    long sysTime = Long.parseLong(scene.sysTime);
                    if (sysTime != 0) {
                        // sysTime is read as milliseconds: divided by 1000 to seconds, then 15
                        // minutes (900 s) are added. Example: "120000" gives 120 + 900 = 1020.
                        this.ossExpires = sysTime / 1000 + 15 * 60;
                    } else {
                        // A zero sysTime, a parse failure or a missing config leaves the value at
                        // -1, so the next call tries again.
                        RecordService.getInstance().recordEvent(3, "ossExpiresException", "errMsg", "sysTime is null");
                    }
                } catch (Throwable e) {
                    RecordService.getInstance().recordEvent(3, "ossExpiresException", "errMsg", RecordService.getStackTraceString(e));
                }
            }
        }
        return this.ossExpires;
    }

    public void setOssConfig(OSSConfig ossConfig) {
        // ossConfig is dereferenced, so null is not accepted here; the bucket name is copied
        // before the config is stored.
        this.bucketName = ossConfig.BucketName;
        this.ossConfig = ossConfig;
    }

    public String loadGuardToken() {
        // The native token is looked up by the current certifyId; a null or empty result keeps the
        // guardToken held so far.
        String token = NativeLogger.getToken(this.certifyId);
        if (token != null && !token.isEmpty()) {
            this.guardToken = token;
        }
        return this.guardToken;
    }

    public Class<? extends IDTFragment> getLivenessFragmentClass() {
        return this.livenessFragmentClass;
    }

    /**
     * An explicit config from setOssConfig wins; otherwise the protocol's config is used and its
     * bucket name copied, without caching that config in ossConfig.
     */
    public OSSConfig resolveOssConfig() {
        OSSConfig explicitConfig = this.ossConfig;
        if (explicitConfig != null) {
            return explicitConfig;
        }
        OSSConfig config = getProtocolOssConfig();
        if (config != null) {
            this.bucketName = config.BucketName;
        }
        return config;
    }

    public boolean isExpiredCertify(String certifyId, String actionName, long totalTime) {
        // Passes a null message, which is logged as "NULL".
        return isExpiredCertifyWithMsg(certifyId, actionName, totalTime, null);
    }

    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
    }

    public void setWishConfig(WishConfig wishConfig) {
        if (wishConfig != null) {
            // Cached UI configs are cleared only when a new non-null wish config arrives.
            UiConfigManager.clear();
        }
        this.wishConfig = wishConfig;
    }

    public boolean isLocalSkip() {
        return this.localSkip;
    }

    public NetworkEnv getNetworkEnv() {
        return this.networkEnv;
    }

    /**
     * Falls back to "0" when there is no client config, map or suitableType key.
     */
    public String getSuitableType() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        if (androidClientConfig != null) {
            HashMap<String, String> suitable = androidClientConfig.suitable;
            if (suitable != null && suitable.containsKey("suitableType")) {
                return androidClientConfig.suitable.get("suitableType");
            }
        }
        return "0";
    }

    public void setStartTime(long startTime) {
        // First write wins; later calls are ignored until release resets startTime to 0.
        if (this.startTime == 0L) {
            this.startTime = startTime;
        }
    }

    public String getVerifyStatus() {
        return this.verifyStatus;
    }

    public boolean hasOcrAction() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        if (androidClientConfig == null) {
            return false;
        }
        ArrayList<SDKAction> list = androidClientConfig.getSdkActionList();
        if (list != null && list.size() > 0) {
            for (SDKAction action : list) {
                // Matches an action named "ocr" in any letter case.
                if ("ocr".equalsIgnoreCase(action.actionName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String setCustomUi(int type, String json) {
        RecordService.getInstance().recordEvent(2, "customContent", "type", "ui", "paramType", String.valueOf(type));
        CustomUIConfig customUIConfig = UiConfigManager.createConfig(type, json);
        // isValid is called for its effect on the config; its result is ignored and the error text
        // is read afterwards.
        customUIConfig.isValid();
        return customUIConfig.getErrMsg();
    }

    public void setCaptureCount(int framesCount) {
        // Non-positive counts are ignored.
        if (framesCount > 0) {
            this.captureCount = framesCount;
        }
    }

    public VerifyManager setOcrResultCallback(IOcrResultCallback callback) {
        this.ocrResultCallback = callback;
        return this;
    }

    public void updateEncryptionEnabled() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        // Without an upload config the earlier value, true by default, is kept.
        if (androidClientConfig != null && androidClientConfig.getUpload() != null) {
            this.encryptionEnabled = !androidClientConfig.getUpload().encryptionDegrade;
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isEncryptionEnabled() {
        return this.encryptionEnabled;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public VerifyManager setLoadingFragmentClass(Class<? extends IDTLoadingFragment> fragmentClass) {
        this.loadingFragmentClass = fragmentClass;
        if (fragmentClass != null) {
            RecordService.getInstance().recordEvent(2, "customContent", "type", "guide", "msg", fragmentClass.getName());
        }
        return this;
    }

    public int getCaptureFrameLimit() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        if (androidClientConfig != null) {
            Coll coll = androidClientConfig.getColl();
            if (coll != null) {
                int captureFrameLimit = coll.getCaptureFrameLimit();
                // Positive limits are raised to at least 10; example: 5 gives 10 and 40 gives 40.
                // A zero, negative or missing limit falls through to 30.
                if (captureFrameLimit > 0) {
                    return Math.max(captureFrameLimit, 10);
                }
            }
        }
        return 30;
    }

    /**
    * 确保appContext不为空
    */
    public Context getAppContext() {
        // Falls back to ContextHolder's context and reports Z1045 only the first time, via
        // contextErrorSent. The result can still be null if that holder has no context.
        if (this.appContext == null) {
            setAppContext(ContextHolder.getInstance().getContext());
            if (!this.contextErrorSent.getAndSet(true)) {
                sendErrorCode("Z1045", null);
            }
        }
        return this.appContext;
    }

    public void setContext(Context context) {
        WeakReference<Context> weakReference = this.contextRef;
        if (weakReference != null) {
            // Clears the old reference before replacing it, so anyone still holding that reference
            // sees null.
            weakReference.clear();
        }
        this.contextRef = new WeakReference<Context>(context);
    }

    public void setForceHideTip(boolean forceHideTip) {
        this.forceHideTip = forceHideTip;
    }

    public String getDeviceInfo() {
        // Computed once and cached; release sets it to null so the next session reads it again.
        if (this.deviceInfo == null) {
            this.deviceInfo = DeviceInfoUtil.getDeviceInfo();
        }
        return this.deviceInfo;
    }

    public void setCurrentStage(String currentStage) {
        this.currentStage = currentStage;
    }

    public VerifyManager setRemoteSkip(boolean remoteSkip) {
        this.remoteSkip = remoteSkip;
        return this;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public OSSConfig getProtocolOssConfig() {
        Protocol protocol = this.protocol;
        if (protocol != null) {
            ProtocolContent protocolContent = protocol.protocolContent;
            if (protocolContent != null) {
                return protocolContent.dtOSSConfig;
            }
        }
        return null;
    }

    public void setOcrStatus(String ocrStatus) {
        this.ocrStatus = ocrStatus;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public Class<? extends IDTLoadingFragment> getLoadingFragmentClass() {
        return this.loadingFragmentClass;
    }

    public void setSuitableType(String suitableType) {
        // Does nothing without a client config; otherwise creates the suitable map when absent and
        // stores the type.
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        if (androidClientConfig != null) {
            if (androidClientConfig.suitable == null) {
                androidClientConfig.suitable = new HashMap<>();
            }
            androidClientConfig.suitable.put("suitableType", suitableType);
        }
    }

    public boolean isExpiredCertifyWithMsg(String certifyId, String actionName, long totalTime, String errMsg) {
        // An empty id or one equal to the current certifyId, ignoring case, is not expired:
        // current "abc" and given "ABC" gives false. A null current id with a non-empty given id
        // counts as expired.
        if (TextUtils.isEmpty(certifyId) || certifyId.equalsIgnoreCase(getCertifyId())) {
            return false;
        }
        // Four key-value pairs laid out flat for recordEvent: id, action, cost and message.
        String[] keysAndValues = new String[8];
        keysAndValues[0] = "certifyId";
        keysAndValues[1] = certifyId;
        keysAndValues[2] = "actionName";
        keysAndValues[3] = actionName;
        keysAndValues[4] = "cost";
        keysAndValues[5] = String.valueOf(totalTime);
        keysAndValues[6] = "errMsg";
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = "NULL";
        }
        keysAndValues[7] = errMsg;
        RecordService.getInstance().recordEvent(4, "expiredCertification", keysAndValues);
        return true;
    }

    public String getCustomMessage(String code) {
        return this.customMessages.get(code);
    }

    public VerifyManager setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isAntPlatform() {
        return this.platform.equals("ant");
    }

    public ProtocolContent getProtocolContent() {
        Protocol protocol = this.protocol;
        if (protocol != null) {
            return protocol.protocolContent;
        }
        return null;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void sendErrorCode(final String errCode, final String message) {
        // Z1040 also triggers ErrorReporter with the app context before the code is logged.
        if ("Z1040".equals(errCode)) {
            ErrorReporter.report(VerifyManager.getInstance().getAppContext());
        }
        RecordService.getInstance().recordEvent(2, "sendErrorCode", "errCode", errCode);
        // Without file logging the log is flushed now, so it goes out before the session ends.
        if (!RecordService.NEED_FILE_LOG) {
            RecordService.getInstance().flush(true);
        }

        // The callback always runs on the main thread: posted from other threads, called directly
        // on the main one.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The posted task reads the callback field when it runs, so a release between
                    // post and run drops the result.
                    if (VerifyManager.this.verifyResultCallBack != null) {
                        VerifyManager.this.verifyResultCallBack.sendResAndExit(errCode, message);
                    }
                }
            });
        } else {
            IVerifyResultCallBack callBack = this.verifyResultCallBack;
            if (callBack != null) {
                callBack.sendResAndExit(errCode, message);
            }
        }
    }

    public boolean useOssAsPossible() {
        // Only an explicit config from setOssConfig counts; the protocol's config is not
        // consulted.
        OSSConfig config = this.ossConfig;
        return config != null && config.useOSSAsPossible;
    }

    /**
     * Resets per-session state. Fields not touched here, such as protocol, metaInfo, guardToken,
     * sessionId, appContext, localSkip and the custom fragment classes, carry over to the next
     * session.
     */
    public void release() {
        this.flowCheck = null;
        this.ocrResultCallback = null;
        this.verifyResultCallBack = null;
        this.customUiListener = null;
        this.deviceInfo = null;
        this.extInfo = null;
        this.loadingFragmentClass = null;
        this.livenessFragmentClass = null;
        this.wishConfig = null;
        UiConfigManager.clear();
        this.customMessages.clear();
        try {
            WeakReference<Context> weakReference = this.contextRef;
            if (weakReference != null) {
                weakReference.clear();
            }
        } catch (Throwable e) {
        }
        ClientConfigUtil.o00oooo00();
        this.remoteSkip = false;
        this.retryMode = false;
        // certifyId becomes an empty string rather than null.
        this.certifyId = "";
        this.nearFarLivenessState = -1;
        this.ossExpires = -1L;
        this.bizId = null;
        this.currentStage = "";
        this.verifyStatus = "0";
        this.ocrStatus = "0";
        this.uploadStatus = "0";
        this.startTime = 0L;
        this.ossConfig = null;
    }

    public boolean isRetryMode() {
        return this.retryMode;
    }

    public String flowName;

    public String getFlowName() {
        return this.flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    /**
     * The bucket that the protocol's OSS config names; uploads made to another bucket are referred
     * to under this one. Null without such a config.
     */
    public String getTargetBucketName() {
        // Unlike resolveOssConfig, any explicit config from setOssConfig is ignored.
        OSSConfig config = getProtocolOssConfig();
        return config != null ? config.BucketName : null;
    }

    public boolean isNeedCheck() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        // False while no protocol is loaded.
        return androidClientConfig != null && androidClientConfig.needCheck;
    }

    public boolean isNeedVideo() {
        AndroidClientConfig androidClientConfig = getAndroidClientConfig();
        // False while no protocol is loaded.
        return androidClientConfig != null && androidClientConfig.needVideo;
    }
}

/*
 * Fetches and caches two kinds of speech credentials, STS keys for TTS and an NLS token, each
 * requested through the network service from an endpoint looked up by key in the multicloud
 * config. The get methods first read an encoded entry from SpeechPrefs, decode it with DeviceInfo,
 * and use it only if it parses, has its required fields and expires more than five minutes from
 * now. Otherwise they request a fresh one, cache the encoded raw response on success, and hand the
 * callback a JSON string built for the SDK, or null on any failure. getTtsCredentials does this on
 * a single background thread, while getSpeechToken starts on the caller's thread. The instance
 * lives in a holder class and is built on first getInstance call.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.bailongma.android.multicloud.api.IMultiCloudService;
import com.bailongma.android.multicloud.api.bean.ApiRequestConfig;
import com.bailongma.android.network.api.INetworkService;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages STS credentials and speech tokens for TTS/ASR.
 * Handles background token retrieval and local caching.
 */
public class SpeechTokenManager {

    /**
     * The underlying executor has one thread, so getTtsCredentials calls start their cache checks
     * one after another in submission order.
     */
    public final BackgroundExecutor executor;
    /**
     * Encodes and decodes cached entries and supplies app_key and device_id for the built JSON.
     */
    public DeviceInfo deviceInfo;

    private SpeechTokenManager() {
        executor = ExecutorHelper.wrap(Executors.newSingleThreadExecutor());
        deviceInfo = DeviceInfo.create();
    }

    /**
     * The JVM initializes this holder, and so the instance, once, on the first getInstance call.
     */
    public static class InstanceHolder {
        public static final SpeechTokenManager INSTANCE = new SpeechTokenManager();

        public static SpeechTokenManager get() {
            return INSTANCE;
        }
    }

    public static SpeechTokenManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Requests an NLS speech token from the cloud endpoint.
     */
    public void requestNlsToken(ResultCallback<String> callback) {
        // Builds a POST spec for the NLS_GET_TOKEN endpoint and reports the response's data field,
        // or null. Success needs HTTP 200, a non-empty body that parses as JSON, and code 1; a
        // missing code reads as 0 and fails.
        ApiRequestConfig config = ServiceLocator.getService(IMultiCloudService.class).getApiRequestConfigByKey("NLS_GET_TOKEN");
        // Domain and path are joined with no separator added; a Host header is sent only when the
        // config has a non-empty host.
        String url = config.getDomain() + config.getPath();
        String host = config.getHost();
        JSONObject requestSpec = new JSONObject();
        try {
            requestSpec.put("url", url);
            requestSpec.put("method", "post");
            JSONObject signBlock = new JSONObject();
            JSONArray signFields = new JSONArray();
            signFields.put("_yy_eid");
            signFields.put("channel");
            signBlock.put("sign", signFields);
            requestSpec.put("aosSign", signBlock);
            if (!TextUtils.isEmpty(host)) {
                JSONObject headers = new JSONObject();
                headers.put("Host", host);
                requestSpec.put("headers", headers);
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
        ServiceLocator.getService(INetworkService.class).fetch(requestSpec.toString(), result -> {
            boolean ok = result.getStatusCode() == 200 && !TextUtils.isEmpty(result.getResponse());
            if (!ok) {
                callback.onResult(null);
            } else {
                try {
                    JSONObject body = new JSONObject(result.getResponse());
                    int code = body.optInt("code");
                    if (code != 1) {
                        callback.onResult(null);
                    } else {
                        // optString gives an empty string when data is missing, which
                        // resolveSpeechToken treats as a failure; a data object comes back as its
                        // JSON text.
                        callback.onResult(body.optString("data"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is logged and passes null too.
                    CrashReporter.logException(e);
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Requests speech service verification credentials.
     */
    public void requestSpeechVerify(ResultCallback<String> callback) {
        // Same flow as requestNlsToken, but for SPEECH_GET_VERIFY, with a body holding limitScene
        // asr_transfer and a timestamp, and limitScene and _yy_ts named under sign.
        ApiRequestConfig config = ServiceLocator.getService(IMultiCloudService.class).getApiRequestConfigByKey("SPEECH_GET_VERIFY");
        String url = config.getDomain() + config.getPath();
        String host = config.getHost();
        JSONObject requestSpec = new JSONObject();
        try {
            requestSpec.put("url", url);
            requestSpec.put("method", "post");
            JSONObject body = new JSONObject();
            body.put("limitScene", "asr_transfer");
            // Milliseconds since the epoch, read when the spec is built, so each call sends a new
            // value.
            body.put("ts", System.currentTimeMillis());
            JSONObject signBlock = new JSONObject();
            JSONArray signFields = new JSONArray();
            signFields.put("limitScene");
            signFields.put("_yy_ts");
            signBlock.put("sign", signFields);
            requestSpec.put("aosSign", signBlock);
            requestSpec.put("body", body);
            if (!TextUtils.isEmpty(host)) {
                JSONObject headers = new JSONObject();
                headers.put("Host", host);
                requestSpec.put("headers", headers);
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
        ServiceLocator.getService(INetworkService.class).fetch(requestSpec.toString(), result -> {
            boolean ok = result.getStatusCode() == 200 && !TextUtils.isEmpty(result.getResponse());
            if (!ok) {
                callback.onResult(null);
            } else {
                try {
                    JSONObject body = new JSONObject(result.getResponse());
                    int code = body.optInt("code");
                    if (code != 1) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(body.optString("data"));
                    }
                } catch (JSONException e) {
                    CrashReporter.logException(e);
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Requests speech recognition count information.
     */
    public void requestSpeechCount(ResultCallback<String> callback) {
        // Same as requestSpeechVerify except for the SPEECH_REQUEST_COUNT endpoint key.
        ApiRequestConfig config = ServiceLocator.getService(IMultiCloudService.class).getApiRequestConfigByKey("SPEECH_REQUEST_COUNT");
        String url = config.getDomain() + config.getPath();
        String host = config.getHost();
        JSONObject requestSpec = new JSONObject();
        try {
            requestSpec.put("url", url);
            requestSpec.put("method", "post");
            JSONObject body = new JSONObject();
            body.put("limitScene", "asr_transfer");
            body.put("ts", System.currentTimeMillis());
            JSONObject signBlock = new JSONObject();
            JSONArray signFields = new JSONArray();
            signFields.put("limitScene");
            signFields.put("_yy_ts");
            signBlock.put("sign", signFields);
            requestSpec.put("aosSign", signBlock);
            requestSpec.put("body", body);
            if (!TextUtils.isEmpty(host)) {
                JSONObject headers = new JSONObject();
                headers.put("Host", host);
                requestSpec.put("headers", headers);
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
        ServiceLocator.getService(INetworkService.class).fetch(requestSpec.toString(), result -> {
            boolean ok = result.getStatusCode() == 200 && !TextUtils.isEmpty(result.getResponse());
            if (!ok) {
                callback.onResult(null);
            } else {
                try {
                    JSONObject body = new JSONObject(result.getResponse());
                    int code = body.optInt("code");
                    if (code != 1) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(body.optString("data"));
                    }
                } catch (JSONException e) {
                    CrashReporter.logException(e);
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Retrieves TTS credentials on the background executor: uses cache if valid, otherwise fetches from cloud.
     */
    public void getTtsCredentials(final Context context, final TokenCallback callback) {
        // Returns at once; the cache check and any request run on the executor thread, and
        // callback may run later from the fetch callback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                loadTtsCredentials(callback, context);
            }
        });
    }

    /**
     * A cache hit needs a non-empty entry that decodes, parses, has all three keys and expires
     * more than five minutes from now; any miss falls through to a fresh request.
     */
    private void loadTtsCredentials(TokenCallback callback, Context context) {
        String cached = readTtsTicket();
        if (!TextUtils.isEmpty(cached)) {
            StsCredentials creds = StsCredentials.parseFromJson(deviceInfo.decode(cached));
            if (creds != null && !creds.isInvalid() && isStillValid(creds.expiration)) {
                callback.onResult(buildStsJson(context, creds));
                return;
            }
        }
        requestTtsCredentials(responseJson -> resolveStsCredentials(callback, context, responseJson));
    }

    /**
     * Fresh credentials are checked for their three keys only, not for expiry. The raw response,
     * not the built JSON, is encoded and cached, so the cache read in loadTtsCredentials parses
     * the same format; a bad response gives null and leaves the cache as it was.
     */
    private void resolveStsCredentials(TokenCallback callback, Context context, String responseJson) {
        if (responseJson != null && !responseJson.isEmpty()) {
            StsCredentials creds = StsCredentials.parseFromJson(responseJson);
            if (creds != null && !creds.isInvalid()) {
                saveTtsTicket(deviceInfo.encode(responseJson));
                callback.onResult(buildStsJson(context, creds));
                return;
            }
        }
        callback.onResult(null);
    }

    /**
     * Retrieves NLS speech token: uses cache if valid, otherwise fetches from cloud.
     */
    public void getSpeechToken(final Context context, final TokenCallback callback) {
        // Unlike getTtsCredentials, the prefs read, decode and parse run on the caller's thread;
        // only the network reply comes later.
        String cached = readSpeechToken();
        if (!TextUtils.isEmpty(cached)) {
            SpeechToken token = SpeechToken.parseFromJson(deviceInfo.decode(cached));
            if (token != null && !token.isInvalid() && isStillValid(token.expireTime)) {
                callback.onResult(buildSpeechTokenJson(context, token));
                return;
            }
        }
        requestNlsToken(responseJson -> resolveSpeechToken(callback, context, responseJson));
    }

    /**
     * A token with non-empty text and non-zero expireTime is cached in encoded form and returned;
     * anything else gives null and leaves the old cache in place.
     */
    private void resolveSpeechToken(TokenCallback callback, Context context, String responseJson) {
        if (responseJson != null && !responseJson.isEmpty()) {
            SpeechToken token = SpeechToken.parseFromJson(responseJson);
            if (token != null && !token.isInvalid()) {
                saveSpeechToken(deviceInfo.encode(responseJson));
                callback.onResult(buildSpeechTokenJson(context, token));
                return;
            }
        }
        callback.onResult(null);
    }

    // True while the expiry (in seconds) lies more than five minutes in the future.
    public final boolean isStillValid(long expireTimeSeconds) {
        // Both sides are whole seconds, milliseconds truncated. With expiry 10,000 and now 9,699
        // s, 10,000 - 300 = 9,700 > 9,699 holds; at 9,700 s it fails and the caller fetches again.
        return expireTimeSeconds - 5 * 60 > System.currentTimeMillis() / 1000;
    }

    /**
     * Same request shape as requestNlsToken for TTS_GET_CREDENTIALS, but it also logs the status
     * and body through SpeechLogger on a transport failure, and the code and msg of any parsed
     * reply.
     */
    public final void requestTtsCredentials(ResultCallback<String> callback) {
        ApiRequestConfig config = ServiceLocator.getService(IMultiCloudService.class).getApiRequestConfigByKey("TTS_GET_CREDENTIALS");
        String url = config.getDomain() + config.getPath();
        String host = config.getHost();
        JSONObject requestSpec = new JSONObject();
        try {
            requestSpec.put("url", url);
            requestSpec.put("method", "post");
            JSONObject signBlock = new JSONObject();
            JSONArray signFields = new JSONArray();
            signFields.put("_yy_eid");
            signFields.put("channel");
            signBlock.put("sign", signFields);
            requestSpec.put("aosSign", signBlock);
            if (!TextUtils.isEmpty(host)) {
                JSONObject headers = new JSONObject();
                headers.put("Host", host);
                requestSpec.put("headers", headers);
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
        ServiceLocator.getService(INetworkService.class).fetch(requestSpec.toString(), result -> {
            boolean ok = result.getStatusCode() == 200 && !TextUtils.isEmpty(result.getResponse());
            if (!ok) {
                SpeechLogger.getInstance().log("requestSTS", result.getStatusCode(), result.getResponse());
                callback.onResult(null);
            } else {
                try {
                    JSONObject body = new JSONObject(result.getResponse());
                    int code = body.optInt("code");
                    String message = body.optString("msg");
                    SpeechLogger.getInstance().log("requestSTS", code, message);
                    if (code != 1) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(body.optString("data"));
                    }
                } catch (JSONException e) {
                    CrashReporter.logException(e);
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Built for the NLS client: the token plus app key, device id and the workspace from
     * CommonUtils; the expiry is not included.
     */
    public final String buildSpeechTokenJson(Context context, SpeechToken token) {
        String workspace = CommonUtils.getWorkspace(context);
        JSONObject json = new JSONObject();
        try {
            json.put("token", token.token);
            json.put("app_key", deviceInfo.getAppKey());
            json.put("device_id", deviceInfo.getDeviceId());
            json.put("workspace", workspace);
        } catch (JSONException e) {
            ErrorLogUtil.log(e);
        }
        return json.toString();
    }

    /**
     * Built for the TTS SDK: the STS triple, device fields, fixed sdk_code and mode_type values,
     * and the workspace also used as debug_path. On JSONException the error is logged and the JSON
     * built so far is returned.
     */
    public final String buildStsJson(Context context, StsCredentials creds) {
        String workspace = CommonUtils.getWorkspace(context);
        JSONObject json = new JSONObject();
        try {
            json.put("ak_id", creds.accessKeyId);
            json.put("ak_secret", creds.accessKeySecret);
            json.put("sts_token", creds.securityToken);
            json.put("app_key", deviceInfo.getAppKey());
            json.put("device_id", deviceInfo.getDeviceId());
            json.put("sdk_code", "software_nls_tts_offline");
            json.put("workspace", workspace);
            json.put("debug_path", workspace);
            json.put("mode_type", "0");
        } catch (JSONException e) {
            ErrorLogUtil.log(e);
        }
        return json.toString();
    }

    /**
     * Stores an already-encoded value; readSpeechToken returns it unchanged and callers decode it
     * with deviceInfo before parsing.
     */
    public void saveSpeechToken(String encodedToken) {
        SpeechPrefs.getInstance().putString("speech_token", encodedToken);
    }

    /**
     * The empty default means no entry, which getSpeechToken treats as a cache miss.
     */
    public final String readSpeechToken() {
        return SpeechPrefs.getInstance().getString("speech_token", "");
    }

    /**
     * Paired with readTtsTicket under key tts_ticket; values are the encoded raw STS response.
     */
    public void saveTtsTicket(String encodedTicket) {
        SpeechPrefs.getInstance().putString("tts_ticket", encodedTicket);
    }

    public final String readTtsTicket() {
        return SpeechPrefs.getInstance().getString("tts_ticket", "");
    }

    /**
     * NLS speech recognition token credentials.
     * Fields: token (string), expireTime (long, Unix timestamp in seconds).
     */
    public static class SpeechToken {
        public String token;
        public long expireTime;

        /**
         * Missing keys do not fail: token becomes an empty string and expireTime 0, which
         * isInvalid then rejects. Only text that is not a JSON object returns null, after logging.
         */
        public static SpeechToken parseFromJson(String jsonStr) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                SpeechToken token = new SpeechToken();
                token.token = json.optString("token");
                token.expireTime = json.optLong("expireTime");
                return token;
            } catch (JSONException e) {
                ErrorLogUtil.log(e);
                return null;
            }
        }

        /**
         * Checks presence only; whether the expiry is near is left to isStillValid.
         */
        public boolean isInvalid() {
            return TextUtils.isEmpty(token) || expireTime == 0L;
        }
    }

    /**
     * STS temporary credentials for TTS SDK.
     * Fields: accessKeyId, accessKeySecret, securityToken (string), expiration (long, Unix timestamp in seconds).
     */
    public static class StsCredentials {
        public String accessKeyId;
        public String accessKeySecret;
        public String securityToken;
        public long expiration;

        /**
         * Reads stsAccessKeyId, stsAccessKeySecret, stsToken and expiration; the value from
         * CommonUtils.parseTimeMillis is divided by 1000 with truncation, so 90,999 becomes 90,
         * the seconds scale isStillValid compares.
         */
        public static StsCredentials parseFromJson(String jsonStr) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                StsCredentials creds = new StsCredentials();
                creds.accessKeyId = json.optString("stsAccessKeyId");
                creds.accessKeySecret = json.optString("stsAccessKeySecret");
                creds.securityToken = json.optString("stsToken");
                creds.expiration = CommonUtils.parseTimeMillis(json.optString("expiration")) / 1000L;
                return creds;
            } catch (JSONException e) {
                ErrorLogUtil.log(e);
                return null;
            }
        }

        public boolean isInvalid() {
            // Expiration is not checked here. A zero or past expiration is caught only by
            // isStillValid.
            return TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret) || TextUtils.isEmpty(securityToken);
        }
    }
}

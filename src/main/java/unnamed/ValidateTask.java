package unnamed;

import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.dtf.face.log.RecordService;
import com.dtf.face.network.model.NetworkEnv;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One verification request. Its params hold "validateParams", the "callback" that gets the server's
 * answer (null when there is none), optionally the "zimValidateCallback" that hears of failed
 * uploads, and the request "data" when the worker builds it.
 */
public class ValidateTask {
    private VerifyContentUploader uploader;
    private Map<String, Object> params;
    private Runnable worker;

    /** Runs the task in the background. */
    public static void enqueue(final ValidateTask task) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                task.start();
            }
        });
    }

    /**
     * Runs the task on this thread: failed uploads go to the validate callback, which may stop it;
     * then the worker builds the content, which is POSTed to the network settings' URL.
     */
    @SuppressWarnings("unchecked")
    public void start() {
        ValidateCallback validateCallback = (ValidateCallback) params.get("zimValidateCallback");
        List<Pair<Integer, String>> failures = uploader.getFailures();
        if (!failures.isEmpty() && validateCallback != null && !validateCallback.onContentUploadFailed(this, failures)) {
            return;
        }
        worker.run();
        Object data = params.containsKey("data") ? params.get("data")
                : ((ValidateParams) params.get("validateParams")).getResultData();
        NetworkEnv networkEnv = VerifyManager.getInstance().getNetworkEnv();
        String answer = networkEnv == null ? null : send("POST", networkEnv.url, JSON.toJSONBytes(data));
        ((ResultCallback<String>) params.get("callback")).onResult(answer);
    }

    /** Sends body with the method; returns the answer, or null when there is none or it is no success. */
    static String send(String method, String url, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() / 100 != 2) {
                RecordService.getInstance().recordEvent(4, "httpError", "url", url, "code", String.valueOf(connection.getResponseCode()));
                return null;
            }
            return StreamUtils.readString(connection.getInputStream());
        } catch (Exception e) {
            RecordService.getInstance().recordException(e);
            return null;
        }
    }

    public void setUploader(VerifyContentUploader uploader) {
        this.uploader = uploader;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setWorker(Runnable worker) {
        this.worker = worker;
    }
}

// Stand-in for the face SDK's verification answer handler, which can't be had here: the server's
// {"code","message"} goes to the task's validate callback; no answer is Z1011.
package faceverify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dtf.face.log.RecordService;

import java.util.Map;

import unnamed.ResultCallback;
import unnamed.ValidateCallback;
import unnamed.ValidateParams;

public class FaceVerifyTaskCallback implements ResultCallback<String> {
    private final ValidateParams params;
    private final long start;
    private final Map<String, Object> task;

    public FaceVerifyTaskCallback(ValidateParams params, long start, Map<String, Object> task) {
        this.params = params;
        this.start = start;
        this.task = task;
    }

    @Override
    public void onResult(String body) {
        RecordService.getInstance().recordEvent(2, "netVerifyRes", "certifyId", params.getZimId(),
                "cost", String.valueOf(System.currentTimeMillis() - start), "body", body);
        ValidateCallback callback = (ValidateCallback) task.get("zimValidateCallback");
        if (callback == null) {
            return;
        }
        JSONObject answer = null;
        try {
            answer = JSON.parseObject(body);
        } catch (RuntimeException e) {
            RecordService.getInstance().recordException(e);
        }
        if (answer == null || answer.getString("code") == null) {
            callback.sendErrorCode("Z1011", null);
        } else {
            callback.sendErrorCode(answer.getString("code"), answer.getString("message"));
        }
    }
}

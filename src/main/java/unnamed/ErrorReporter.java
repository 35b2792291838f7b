package unnamed;

import android.content.Context;

import com.dtf.face.log.RecordService;

/**
 * Reports a failure together with the context it happened in, and writes the log out at once.
 */
public class ErrorReporter {
    public static void report(Context context) {
        RecordService.getInstance().recordEvent(4, "errorReport", "context", String.valueOf(context),
                "device", DeviceInfoUtil.getDeviceInfo());
        RecordService.getInstance().flush(true);
    }
}

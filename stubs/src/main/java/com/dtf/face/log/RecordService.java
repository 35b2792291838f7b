// Stand-in for the face SDK's event log, which can't be had here: events go to android.util.Log,
// which keeps no file and needs no flush.
package com.dtf.face.log;

import android.util.Log;

import java.util.Arrays;

public class RecordService {
    public static final boolean NEED_FILE_LOG = false;
    private static final RecordService INSTANCE = new RecordService();

    public static RecordService getInstance() {
        return INSTANCE;
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }

    /** level 2 is information, 3 a warning, 4 an error. */
    public void recordEvent(int level, String name, String... keysAndValues) {
        Log.println(Math.min(Log.ERROR, level + 2), "RecordService", name + " " + Arrays.toString(keysAndValues));
    }

    public void recordException(Throwable e) {
        Log.e("RecordService", String.valueOf(e), e);
    }

    public void flush(boolean now) {
    }

    public void resetLogFilePath() {
    }
}

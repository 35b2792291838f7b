package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers for the speech services.
 */
public class CommonUtils {

    /** The speech engines' working folder, made when missing. */
    public static String getWorkspace(Context context) {
        File dir = new File(context.getFilesDir(), "workspace");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A UTC time such as 2024-01-02T03:04:05Z in milliseconds, or 0 when empty or unreadable. */
    public static long parseTimeMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0L;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}

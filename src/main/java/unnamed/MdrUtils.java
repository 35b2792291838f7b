/*
 * Absolute path of an "mdr" folder in the app's files directory; nothing is created here.
 */
package unnamed;

import java.io.File;

/**
 * Where recordings are stored.
 */
public class MdrUtils {
    public static String getStorageDir(RecordContext recordContext) {
        return new File(recordContext.getContext().getFilesDir(), "mdr").getAbsolutePath();
    }
}

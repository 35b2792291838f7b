package unnamed;

import java.io.File;

/**
 * Where recordings are stored.
 */
public class MdrUtils {
    public static String getStorageDir(RecordContext config) {
        return new File(config.getContext().getFilesDir(), "mdr").getAbsolutePath();
    }
}

package unnamed;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /**
     * Creates the empty file and the folders above it.
     */
    public static void createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        file.createNewFile();
    }
}

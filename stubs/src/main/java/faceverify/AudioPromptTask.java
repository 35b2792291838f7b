// Stand-in for the face SDK's voice-prompt download, which can't be had here: it fetches the prompt
// into the cache, where AudioPromptPlayer finds it.
package faceverify;

import com.dtf.face.log.RecordService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import unnamed.ContextHolder;

public class AudioPromptTask implements Runnable {
    private final String key;
    private final String url;

    public AudioPromptTask(String key, String url) {
        this.key = key;
        this.url = url;
    }

    @Override
    public void run() {
        File dir = new File(ContextHolder.getInstance().getContext().getCacheDir(), "dtf/face-audio/");
        File file = new File(dir, key + ".mp3");
        try {
            dir.mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            AudioPromptPlayer.cached.add(key);
        } catch (Exception e) {
            file.delete();
            RecordService.getInstance().recordException(e);
        }
    }
}

// Stand-in for the face SDK's voice-prompt player, which can't be had here: it plays the prompts
// through the platform's SoundPool.
package faceverify;

import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ContextHolder;

public class AudioPromptPlayer {
    public static String currentName;
    public static SoundPool engine;
    /** Sound ids by prompt name. */
    public static final Map<String, Integer> sounds = new ConcurrentHashMap<String, Integer>();
    /** Ids of the sounds that are ready to play. */
    public static final Set<Integer> loaded = Collections.synchronizedSet(new HashSet<Integer>());
    /** Prompts that AudioPromptTask has downloaded into the cache. */
    static final Set<String> cached = Collections.synchronizedSet(new HashSet<String>());
    private static int streamId;

    public static void init() {
        engine = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY).build()).build();
        engine.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status == 0) {
                    loaded.add(sampleId);
                }
            }
        });
    }

    /** Loads dir/key.mp3, from the cache directory when cached is set, else from the assets. */
    public static void load(String dir, String key, boolean cached) throws IOException {
        String file = key + ".mp3";
        int id = cached ? engine.load(dir + "/" + file, 1)
                : engine.load(ContextHolder.getInstance().getContext().getAssets().openFd(dir + file), 1);
        sounds.put(key, id);
    }

    public static boolean isCached(String key) {
        return cached.contains(key);
    }

    public static void play(int soundId) {
        streamId = engine.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    public static void stop() {
        if (engine != null && streamId != 0) {
            engine.stop(streamId);
        }
    }
}

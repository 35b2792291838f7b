package unnamed;

import android.util.SparseArray;

import com.bailongma.android.record.api.bean.AudioData;

/**
 * Keeps the recordings' AudioData under their handles.
 */
public class AudioDataManager {
    private static final AudioDataManager instance = new AudioDataManager();
    public int curHandle;
    public final SparseArray<AudioData> audioDataArray = new SparseArray<>();

    public static AudioDataManager getInstance() {
        return instance;
    }

    /**
     * Moves to a new handle and returns it.
     */
    public synchronized int updateCurHandle() {
        return ++curHandle;
    }

    public synchronized void putAudioDataToSparseArray(int handle, AudioData audioData) {
        audioDataArray.put(handle, audioData);
    }
}

package unnamed;

import android.util.Pair;

import java.util.List;

/**
 * Hears how a verification task ends.
 */
public interface ValidateCallback {
    /** failed holds (slot, object name) of each failed upload. Returns whether to verify anyway. */
    boolean onContentUploadFailed(ValidateTask task, List<Pair<Integer, String>> failed);

    void sendErrorCode(String code, String result);
}

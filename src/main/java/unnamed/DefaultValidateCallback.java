package unnamed;

import android.util.Pair;

import java.util.List;

/**
 * Verifies with what did arrive when uploads fail.
 */
public abstract class DefaultValidateCallback implements ValidateCallback {
    @Override
    public boolean onContentUploadFailed(ValidateTask task, List<Pair<Integer, String>> failed) {
        return true;
    }
}

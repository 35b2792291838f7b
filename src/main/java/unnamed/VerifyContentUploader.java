package unnamed;

import android.util.Pair;

import com.dtf.face.config.OSSConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads the captured media of one certify id to the object storage, each under a numbered slot,
 * and keeps which object each slot holds, which file name each slot was recorded for, and what failed.
 */
public class VerifyContentUploader {
    private final String certifyId;
    private final Map<Integer, String> objectNames = new ConcurrentHashMap<Integer, String>();
    private final List<Pair<String, Integer>> slotRecords = new CopyOnWriteArrayList<Pair<String, Integer>>();
    private final List<Pair<Integer, String>> failures = new CopyOnWriteArrayList<Pair<Integer, String>>();

    /** type names the media kind ("FACE"). */
    public VerifyContentUploader(String type, String certifyId) {
        this.certifyId = certifyId;
    }

    /** PUTs data to endpoint/bucket/object; isVideo marks the verification video. */
    public void upload(int slot, String bucket, String object, byte[] data, OSSConfig config, boolean isVideo) {
        objectNames.put(slot, object);
        if (ValidateTask.send("PUT", config.endpoint + "/" + bucket + "/" + object, data) == null) {
            failures.add(new Pair<Integer, String>(slot, object));
        }
    }

    public void recordSlot(String name, int slot) {
        slotRecords.add(new Pair<String, Integer>(name, slot));
    }

    public String getObjectName(int slot) {
        return objectNames.get(slot);
    }

    public List<Pair<String, Integer>> getSlotRecords() {
        return slotRecords;
    }

    public List<Pair<Integer, String>> getFailures() {
        return failures;
    }

    /** The request is made for the certify id that the media were uploaded for. */
    public void bindParams(ValidateParams params) {
        params.setCertifyId(certifyId);
    }
}

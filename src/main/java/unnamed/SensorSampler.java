package unnamed;

/**
 * Passes on one sample per 40 ms slot of the timestamps: the first of each slot goes to the
 * listener at once (a copy, stamped with the slot's start); the rest of the slot is dropped.
 */
public final class SensorSampler {
    public interface SampleListener {
        void onSample(long timestamp, float[] values);
    }

    private static final long SLOT_NANOS = 40000000L;
    private final SampleListener listener;
    private long slot = -1;

    public SensorSampler(SampleListener listener) {
        this.listener = listener;
    }

    public void add(long timestamp, float[] values) {
        long current = timestamp / SLOT_NANOS;
        if (current != slot) {
            slot = current;
            listener.onSample(current * SLOT_NANOS, values.clone());
        }
    }
}

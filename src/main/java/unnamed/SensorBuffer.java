package unnamed;

/**
 * Averages sensor samples over 40 ms slots of their timestamps. When the first sample of a later
 * slot arrives, the mean of the slot before goes to the listener, stamped with that slot's start.
 */
public final class SensorBuffer {
    public interface BufferListener {
        void onBuffer(long timestamp, float[] values);
    }

    private static final long SLOT_NANOS = 40000000L;
    private final BufferListener listener;
    private long slot = -1;
    private float[] sums;
    private int count;

    public SensorBuffer(BufferListener listener) {
        this.listener = listener;
    }

    public void add(long timestamp, float[] values) {
        long current = timestamp / SLOT_NANOS;
        if (current != slot) {
            if (count > 0) {
                for (int i = 0; i < sums.length; i++) {
                    sums[i] /= count;
                }
                listener.onBuffer(slot * SLOT_NANOS, sums);
            }
            slot = current;
            sums = new float[values.length];
            count = 0;
        }
        for (int i = 0; i < sums.length; i++) {
            sums[i] += values[i];
        }
        count++;
    }
}

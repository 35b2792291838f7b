package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out upload slots for the files that have no fixed slot. Slots 0 (face image), 1 and 2
 * (photinus metadata and video) and 5 (verification video) are fixed, so these start at 6.
 */
public class UploadSlotProvider {
    private static final int FIRST = 6;
    private static final UploadSlotProvider INSTANCE = new UploadSlotProvider();
    private final AtomicInteger next = new AtomicInteger(FIRST);

    public static UploadSlotProvider getInstance() {
        return INSTANCE;
    }

    public int nextSlot() {
        return next.getAndIncrement();
    }

    public void reset() {
        next.set(FIRST);
    }
}

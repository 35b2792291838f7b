// Stand-in for the face SDK's memory monitor, which can't be had here: a trigger is only logged.
package com.dtf.face.log;

public class MemoryService {
    private static final MemoryService INSTANCE = new MemoryService();

    public static MemoryService getInstance() {
        return INSTANCE;
    }

    public void trigger(String tag) {
        RecordService.getInstance().recordEvent(2, "memoryTrigger", "tag", tag);
    }
}

// Stand-in for the face SDK's native frame bookkeeping, which can't be had here.
package com.dtf.toyger.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HandlerThreadPool {
    /** Hashes of what was sent for verification. */
    public static final List<String> result_image_frame_hash = Collections.synchronizedList(new ArrayList<String>());
}

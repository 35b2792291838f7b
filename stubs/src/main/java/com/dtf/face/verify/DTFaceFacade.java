// Stand-in for the face SDK's entry point, which can't be had here: only the extras handed to the
// next step.
package com.dtf.face.verify;

import java.util.HashMap;
import java.util.Map;

public class DTFaceFacade {
    public static Map<String, Object> S_EXTRAS = new HashMap<String, Object>();
}

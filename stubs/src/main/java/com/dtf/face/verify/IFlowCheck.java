// Stand-in for the face SDK's next-flow hook, which the host hands in.
package com.dtf.face.verify;

import android.content.Context;

import java.util.Map;

public interface IFlowCheck {
    boolean gotoNextFlow(Context context, String code, String message, Map<String, Object> extras);
}

package com.bailongma.android.share.api;

import android.app.Activity;
import android.os.Bundle;

import com.bailongma.android.share.api.callback.IDdApiEvent;

/**
 * Handles a share SDK callback for its host screen.
 */
public interface IDDShareService {
    void onCreate(Bundle savedInstanceState, Activity host, IDdApiEvent event);

    void onReq(Activity activity);

    void onResp(Activity activity);

    /**
     * Called while the host finishes; must not call the host's finish() again.
     */
    void finish(Activity activity);
}

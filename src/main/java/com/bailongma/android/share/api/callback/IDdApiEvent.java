package com.bailongma.android.share.api.callback;

import android.app.Activity;

/**
 * Told which kind of callback the share SDK delivered.
 */
public interface IDdApiEvent {
    void onReq(Activity activity);

    void onResp(Activity activity);
}

package com.bailongma.android.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bailongma.android.share.api.IDDShareService;
import com.bailongma.android.share.api.callback.IDdApiEvent;

import ddshare.sdk.DDShareApi;

/**
 * Reads the share SDK's callback from the host's intent, tells the host whether it is a request or
 * a response, and ends the host once it has been handled.
 */
public class DDShareService implements IDDShareService, DDShareApi.Handler {
    private static final String TAG = "DDShareService";
    public Activity host;
    public IDdApiEvent event;
    public DDShareApi.Req req;
    public DDShareApi.Resp resp;

    @Override
    public void onCreate(Bundle savedInstanceState, Activity host, IDdApiEvent event) {
        this.host = host;
        this.event = event;
        DDShareApi.handleIntent(host.getIntent(), this);
    }

    @Override
    public void onReq(DDShareApi.Req req) {
        this.req = req;
        event.onReq(host);
    }

    @Override
    public void onResp(DDShareApi.Resp resp) {
        this.resp = resp;
        event.onResp(host);
    }

    @Override
    public void onReq(Activity activity) {
        Log.i(TAG, "share request " + req.transaction);
        activity.finish();
    }

    @Override
    public void onResp(Activity activity) {
        Log.i(TAG, "share response " + resp.errCode + " " + resp.errStr);
        activity.finish();
    }

    @Override
    public void finish(Activity activity) {
        host = null;
        event = null;
    }
}

package com.minemex.driver.ddshare;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.bailongma.android.share.api.IDDShareService;
import com.bailongma.android.share.api.IShareApiService;
import com.bailongma.android.share.api.callback.IDdApiEvent;

import unnamed.ServiceLocator;

/**
 * Relays the share service's request and response callbacks; every call goes through shareService.
 */
public class DDShareActivity extends Activity implements IDdApiEvent {
    public IDDShareService shareService;

    @Override
    public void finish() {
        // shareService is set only in onCreate, so finish relies on onCreate having run first.
        shareService.finish(this);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareService = ServiceLocator.getService(IShareApiService.class).getDDShareService(this);
        // The activity passes itself as both the host and the IDdApiEvent callback.
        shareService.onCreate(savedInstanceState, this, this);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false shows no panel menu for any feature.
        return false;
    }

    @Override
    public void onReq(Activity activity) {
        shareService.onReq(activity);
    }

    @Override
    public void onResp(Activity activity) {
        shareService.onResp(activity);
    }

}

package com.bailongma.android.share.api;

import android.app.Activity;

public interface IShareApiService {
    /**
     * The service that handles one share callback shown in the given screen.
     */
    IDDShareService getDDShareService(Activity activity);
}

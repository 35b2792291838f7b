/*
 * Returns a fresh DDShareService on every call, so no state is shared between callbacks; the
 * activity argument is not used.
 */
package com.bailongma.android.share;

import android.app.Activity;

import com.bailongma.android.share.api.IDDShareService;
import com.bailongma.android.share.api.IShareApiService;

public class ShareApiService implements IShareApiService {
    @Override
    public IDDShareService getDDShareService(Activity activity) {
        return new DDShareService();
    }
}

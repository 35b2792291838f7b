/*
 * Starts DDShareActivity with a share SDK intent of either type and checks which callback of its
 * share service received the data and that the screen finishes on its own.
 */
package com.minemex.driver.ddshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bailongma.android.share.DDShareService;

import ddshare.sdk.DDShareApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest {
    /**
     * Every intent carries the same transaction "t1", error code -2 and error text, so the two
     * tests differ only in the type.
     */
    private DDShareActivity start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class)
                .putExtra(DDShareApi.EXTRA_TYPE, type)
                .putExtra(DDShareApi.EXTRA_TRANSACTION, "t1")
                .putExtra(DDShareApi.EXTRA_ERR_CODE, -2)
                .putExtra(DDShareApi.EXTRA_ERR_STR, "cancelled");
        // Only create() runs, so the activity must have finished within it for isFinishing to
        // hold.
        return Robolectric.buildActivity(DDShareActivity.class, intent).create().get();
    }

    @Test
    public void responseReachesOnRespAndClosesTheScreen() {
        DDShareActivity activity = start(DDShareApi.TYPE_RESP);
        DDShareService service = (DDShareService) activity.shareService;
        assertTrue(activity.isFinishing());
        assertEquals(-2, service.resp.errCode);
        assertEquals("cancelled", service.resp.errStr);
        assertNull(service.req);
        // A non-null host would mean finish() went through the service, which the message then
        // reports.
        assertNull("finish() reached the service", service.host);
    }

    @Test
    public void requestReachesOnReqAndClosesTheScreen() {
        DDShareActivity activity = start(DDShareApi.TYPE_REQ);
        DDShareService service = (DDShareService) activity.shareService;
        assertTrue(activity.isFinishing());
        assertEquals("t1", service.req.transaction);
        assertNull(service.resp);
        // A request, like a response, leaves finish() away from the service.
        assertNull(service.host);
        // The screen builds no panel menu.
        assertFalse(activity.onCreatePanelMenu(0, null));
    }
}

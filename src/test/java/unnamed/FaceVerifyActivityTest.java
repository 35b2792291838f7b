/*
 * Drives FaceVerifyActivity under Robolectric against local object-storage and verification
 * servers, checking tips, countdown, dialogs and the code and message the screen finishes with.
 * start builds the caller's intent with a protocol token matching the server's and, if asked, a
 * storage config pointing at the local storage server; its detect count decides whether the engine
 * can complete. runUntil advances the main looper's clock in small steps while real time passes
 * for background work, and dialogTitled, press and result build on it. Every test calls start,
 * which the teardown relies on for its controller.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.TextView;

import com.dtf.face.utils.ClientConfigUtil;
import com.dtf.face.verify.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import servers.ObjectStorageServer;
import servers.VerificationServer;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyActivityTest {
    private ObjectStorageServer storage;
    private VerificationServer server;
    private ActivityController<FaceVerifyActivity> controller;

    @Before
    public void startServers() throws Exception {
        // Resets the singleton so detect counts and local skip set by one test do not carry into
        // the next.
        VerifyManager.sInstance = null;
        storage = new ObjectStorageServer();
        // Same token as the protocol content built in start.
        server = new VerificationServer(storage, "bis-token");
    }

    @After
    public void stopScreenAndServers() {
        // Some tests destroy the screen themselves; this avoids destroying it twice.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        storage.stop();
        server.stop();
    }

    /** Starts the screen as a caller does; content is added to the protocol's content. Without captures the engine never completes. */
    private FaceVerifyActivity start(String content, boolean withStorage, boolean captures) {
        // 20 captures let a scan finish; Integer.MAX_VALUE means the count is never reached.
        VerifyManager.getInstance().setDetectCount(captures ? 20 : Integer.MAX_VALUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceVerifyActivity.class)
                .putExtra(FaceVerifyActivity.EXTRA_CERTIFY_ID, "cert-1")
                .putExtra(FaceVerifyActivity.EXTRA_META_INFO, "{\"app\":\"driver\"}")
                .putExtra(FaceVerifyActivity.EXTRA_PROTOCOL, "{\"protocolContent\":{\"token\":\"bis-token\"" + content + "}}")
                .putExtra(FaceVerifyActivity.EXTRA_VERIFY_URL, server.url());
        if (withStorage) {
            // Bucket faces and prefix cert-1 give the object key /faces/cert-1_0.jpeg checked
            // after a stored capture.
            intent.putExtra(FaceVerifyActivity.EXTRA_OSS_CONFIG, "{\"BucketName\":\"faces\",\"FileNamePrefix\":\"cert-1\","
                    + "\"endpoint\":\"" + storage.url() + "\",\"useOSSAsPossible\":true}");
        }
        controller = Robolectric.buildActivity(FaceVerifyActivity.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper and its clock until done, while background work goes on. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // idleFor moves the paused main looper's clock 20 ms and runs what falls due; the
            // sleep gives background threads real time. The loop gives up after 30 seconds of wall
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog dialogTitled(String title) throws InterruptedException {
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so work the click queued there runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String result(Activity activity) throws InterruptedException {
        runUntil(activity::isFinishing);
        // Success and failure alike finish with RESULT_OK; the outcome is in the code and message
        // extras, joined here as "code: message".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        return data.getStringExtra("code") + ": " + data.getStringExtra("message");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void capturedFaceIsStoredAndVerified() throws Exception {
        FaceVerifyActivity activity = start("", true, true);
        runUntil(() -> !text(activity, R.id.dtf_tip_action).isEmpty());
        assertEquals("Hold still, colours flash", text(activity, R.id.dtf_tip_action));
        assertEquals("20", text(activity, R.id.dtf_time));

        assertEquals("PASS: verified", result(activity));
        assertTrue(storage.objects.get("/faces/cert-1_0.jpeg").length > 0);
        // One capture was uploaded and exactly one verification request reached the server.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void timeoutOffersARetryThatCanVerify() throws Exception {
        // A collection time of 1 with one retry makes the scan time out and allows a single retry.
        FaceVerifyActivity activity = start(",\"androidClientConfig\":{\"coll\":{\"time\":1,\"retry\":1}}", true, false);
        AlertDialog timeout = dialogTitled("Time out");

        // Set before retrying so the second scan completes after three captures.
        VerifyManager.getInstance().setDetectCount(3);
        press(timeout, DialogInterface.BUTTON_POSITIVE);
        assertEquals("PASS: verified", result(activity));
    }

    @Test
    public void timeoutEndsWhenLeftOrPastTheRetryLimit() throws Exception {
        FaceVerifyActivity activity = start(",\"androidClientConfig\":{\"coll\":{\"time\":1,\"retry\":1}}", true, false);
        // Cancelling the dialog instead of pressing a button ends with Z1005.
        dialogTitled("Time out").cancel();
        assertEquals("Z1005: Timed out, verification left\uff08Z1005)", result(activity));
        controller.pause().stop().destroy();

        activity = start(",\"androidClientConfig\":{\"coll\":{\"time\":1,\"retry\":0}}", true, false);
        // With no retries left the timeout shows a different dialog, and confirming it ends with
        // Z1006.
        press(dialogTitled("Too many retries"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Z1006: Too many retries\uff08Z1006)", result(activity));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void closeAsksFirstAndCancelGoesOn() throws Exception {
        FaceVerifyActivity activity = start("", true, false);
        activity.findViewById(R.id.dtf_close).performClick();
        // The negative button dismisses the exit dialog and the scan goes on, which the countdown
        // reaching 18 then shows.
        press(dialogTitled("Exit verification"), DialogInterface.BUTTON_NEGATIVE);
        runUntil(() -> text(activity, R.id.dtf_time).equals("18"));
        assertFalse(activity.isFinishing());

        // The back key asks with the same dialog, and confirming ends with Z1008.
        activity.onBackPressed();
        press(dialogTitled("Exit verification"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Z1008: Verification cancelled\uff08Z1008)", result(activity));
    }

    @Test
    public void uploadErrorIsShownBeforeItEndsTheScreen() throws Exception {
        // With the verification server down, local skip on and no storage config, the screen shows
        // an error dialog and waits.
        server.stop();
        VerifyManager.getInstance().setLocalSkip(true);
        FaceVerifyActivity activity = start("", false, true);
        AlertDialog error = dialogTitled("Network error");
        assertFalse(activity.isFinishing());

        press(error, DialogInterface.BUTTON_POSITIVE);
        // Only after the button does the screen finish, with Z1025.
        assertEquals("Z1025: Upload settings missing\uff08Z1025)", result(activity));
    }

    @Test
    public void pauseInAVerifyFlowOffersExitAndReturnAfterStopEnds() throws Exception {
        FaceVerifyActivity activity = start("", true, false);
        // Set after start, so the pause below takes the verify-flow path.
        ClientConfigUtil.verifyFlow = true;
        controller.pause();
        press(dialogTitled("Verification interrupted"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Z1046: Verification interrupted\uff08Z1046)", result(activity));
        controller.stop().destroy();

        activity = start("", true, false);
        // Going on through stop and back to resume ends the screen with Z1008.
        controller.pause().stop().restart().resume();
        assertEquals("Z1008: Verification cancelled\uff08Z1008)", result(activity));
    }

    @Test
    public void destroyDropsWhatTheScreenStillHasQueued() throws Exception {
        FaceVerifyActivity activity = start("", true, false);
        runUntil(() -> !text(activity, R.id.dtf_tip_action).isEmpty());
        Handler handler = FaceVerifyState.getInstance().handler;
        // Queues a bare message and an error message carrying a code, both one second ahead, on
        // the handler the screen shares through FaceVerifyState.
        handler.sendEmptyMessageDelayed(910, 1000);
        handler.sendMessageDelayed(handler.obtainMessage(903, "Z1001"), 1000);

        controller.pause().stop().destroy();
        assertFalse(handler.hasMessages(910) || handler.hasMessages(903));
        // The queued error would otherwise finish the destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rotatingWhileScanningEndsWithZ1044() throws Exception {
        FaceVerifyActivity activity = start("", true, false);
        runUntil(() -> !text(activity, R.id.dtf_tip_action).isEmpty());
        // Landscape qualifiers and a 90-degree rotation make the configuration change a real
        // rotation.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        controller.configurationChange();
        assertEquals("Z1044: Screen rotated during capture\uff08Z1044)", result(activity));
    }

    @Test
    public void nextFlowHandsOnPendingWhileTheRequestRunsAlone() throws Exception {
        FaceVerifyActivity activity = start(",\"nextProtocol\":{}", true, true);
        // With a next protocol the screen hands back PENDING at once, and the verification request
        // still arrives afterwards.
        assertEquals("PENDING: PENDING", result(activity));
        runUntil(() -> server.requests.size() == 1);
    }
}

/*
 * Exercises the VerifyManager session singleton. newSession clears sInstance so each test starts
 * with a new instance, then installs a result callback that records "code/message" and the thread
 * it ran on. protocol builds a Protocol with fastjson, putting "content-token" in protocolContent
 * and the given client config text beside it. The tests cover error-message lookup, main-thread
 * delivery of results, settings derived from the protocol, the guard token in meta info, and what
 * release resets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.alipay.zoloz.toyger.blob.FaceDataFrameInfo;
import com.dtf.face.config.Protocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerifyManagerTest {
    private VerifyManager manager;
    private final List<String> results = new ArrayList<>();
    private final List<Thread> resultThreads = new ArrayList<>();

    @Before
    public void newSession() {
        VerifyManager.sInstance = null;
        manager = VerifyManager.getInstance();
        manager.setVerifyResultCallBack((code, message) -> {
            results.add(code + "/" + message);
            resultThreads.add(Thread.currentThread());
        });
    }

    /**
     * clientConfig is spliced in as raw text, so it has to be valid JSON itself for the parse to
     * succeed.
     */
    private static Protocol protocol(String clientConfig) {
        return JSON.parseObject("{\"protocolContent\":{\"token\":\"content-token\",\"androidClientConfig\":"
                + clientConfig + "}}", Protocol.class);
    }

    @Test
    public void errorMessageComesFromCustomTextThenTheAsset() {
        manager.setAppContext(RuntimeEnvironment.getApplication());
        manager.putCustomMessage("Z1005", "Come back later");

        // The code after the "|" still finds the custom text, which comes back without the code
        // attached.
        assertEquals("Come back later", manager.getErrorMessage("VerifyError|Z1005"));
        // Messages from the asset carry the code in brackets after the text, and an unknown code
        // gives null.
        assertEquals("System error\uff08Z1001)", manager.getErrorMessage("Z1001"));
        assertEquals("Screen rotated during capture\uff08Z1044)", manager.getErrorMessage("Z1044"));
        assertNull(manager.getErrorMessage("Z9999"));
    }

    @Test
    public void resultReachesTheCallbackOnTheMainThread() throws Exception {
        // The result is sent from another thread, and nothing is recorded until the main looper
        // runs, so the result is posted to the main thread.
        Thread worker = new Thread(() -> manager.sendErrorCode("PASS", "ok"));
        worker.start();
        worker.join();
        assertTrue(results.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[PASS/ok]", results.toString());
        assertSame(Looper.getMainLooper().getThread(), resultThreads.get(0));

        // Without a context of its own the session falls back to the app's, and says so once.
        assertSame(RuntimeEnvironment.getApplication(), manager.getAppContext());
        // With appContext null, the getter still returns a context. The fallback is reported
        // through the same callback as Z1045 with a null message.
        manager.appContext = null;
        assertNotNull(manager.getAppContext());
        assertEquals("[PASS/ok, Z1045/null]", results.toString());
    }

    @Test
    public void protocolChoosesTheTokenAndSimpleFlags() {
        // A non-empty client token wins over the protocolContent token, and enable false turns
        // simple-flag detection off. An empty token falls back to the content token, and an empty
        // simpleFlags object leaves detection on.
        manager.setProtocol(protocol("{\"token\":\"client-token\",\"simpleFlags\":{\"enable\":false}}"));
        assertEquals("client-token", FaceDataFrameInfo.info_cache);
        assertFalse(SgomInfoManager.simpleFlagsDetect);

        manager.setProtocol(protocol("{\"token\":\"\",\"simpleFlags\":{}}"));
        assertEquals("content-token", FaceDataFrameInfo.info_cache);
        assertTrue(SgomInfoManager.simpleFlagsDetect);
    }

    @Test
    public void protocolSettingsAreDerived() {
        // Expected results of this config: ui 993 gives custom UI mode, and a frame limit of 5
        // reads back as 10. encryptionDegrade true turns encryption off once
        // updateEncryptionEnabled runs. NearFarLiveness in the combination turns near/far on, and
        // a sysTime of "0" gives an OSS expiry of -1.
        manager.setProtocol(protocol("{\"ui\":993,\"coll\":{\"captureFrameLimit\":5},"
                + "\"algorithm\":{\"liveness_combination\":[\"NearFarLiveness\"]},"
                + "\"sceneEnv\":{\"sysTime\":\"0\"},\"upload\":{\"encryptionDegrade\":true}}"));
        manager.updateEncryptionEnabled();
        assertTrue(manager.isCustomUiMode());
        assertEquals(10, manager.getCaptureFrameLimit());
        assertFalse(manager.isEncryptionEnabled());
        assertTrue(manager.isNearFarLiveness());
        assertEquals(-1, manager.getOssExpires());

        // Near/far stays decided for the session; a zero server time is tried again.
        manager.getAndroidClientConfig().algorithm.clear();
        manager.getAndroidClientConfig().sceneEnv.sysTime = "120000";
        assertTrue(manager.isNearFarLiveness());
        assertEquals(1020, manager.getOssExpires());

        // A protocol with no client config takes its bucket from dtOSSConfig and reports a frame
        // limit of 30.
        manager.setProtocol(JSON.parseObject("{\"protocolContent\":{\"dtOSSConfig\":{\"BucketName\":\"b\"}}}", Protocol.class));
        assertEquals("b", manager.resolveOssConfig().BucketName);
        assertEquals("b", manager.getBucketName());
        assertEquals(30, manager.getCaptureFrameLimit());

        // A client config without a suitable map still takes the suitable type.
        manager.setProtocol(protocol("{\"suitable\":null}"));
        manager.setSuitableType("2");
        assertEquals("2", manager.getSuitableType());
    }

    @Test
    public void guardTokenIsWrittenIntoJsonMetaInfo() {
        // The certify id is set first, and the expected guardToken is the native token for that
        // same id. Other keys of the JSON stay, and text that is not JSON is kept as given.
        manager.setCertifyId("cert-1");
        manager.setMetaInfo("{\"a\":1}");
        String token = NativeLogger.getToken("cert-1");

        assertEquals(token, JSON.parseObject(manager.getMetaInfo()).getString("guardToken"));
        assertEquals(1, JSON.parseObject(manager.getMetaInfo()).getIntValue("a"));
        manager.setMetaInfo("not json");
        assertEquals("not json", manager.getMetaInfo());
    }

    @Test
    public void customUiExpiryAndReleaseEndTheSession() {
        // Unparsable custom UI JSON gives a non-null result, while valid JSON gives null.
        assertNotNull(manager.setCustomUi(1, "{bad"));
        assertNull(manager.setCustomUi(1, "{\"dialogExitTitle\":\"Leave?\"}"));
        manager.setCertifyId("cert-1");
        // The certify id comparison ignores case, so CERT-1 matches cert-1, while cert-2 counts as
        // expired.
        assertFalse(manager.isExpiredCertify("CERT-1", "verify", 10));
        assertTrue(manager.isExpiredCertify("cert-2", "verify", 10));
        // Only the first start time is kept; the second call does not replace it.
        manager.setStartTime(5);
        manager.setStartTime(9);
        assertEquals(5, manager.getStartTime());

        // release clears the certify id to "", sets the stage back to init and resets the start
        // time to 0.
        manager.release();
        assertEquals("", manager.getCertifyId());
        assertEquals("init", manager.getCurrentStage());
        assertEquals(0, manager.getStartTime());
        manager.sendErrorCode("Z1008", null);
        assertTrue(results.isEmpty());
    }
}

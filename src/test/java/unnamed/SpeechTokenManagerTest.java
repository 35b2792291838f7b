/*
 * Checks SpeechTokenManager against a local SpeechCloudServer, whose address is written into the
 * "domain" setting of the "multicloud" preferences. Each manager method reports through a
 * callback, and call wraps that callback in a CompletableFuture so the test blocks for the answer.
 * The server's hits counter shows whether a request was made, and lastData shows what it answered.
 * Cached TTS credentials are read from SpeechPrefs under "tts_ticket", and stopServer shuts the
 * server after every test so its port is released.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.SpeechCloudServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechTokenManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SpeechTokenManager manager = SpeechTokenManager.getInstance();
    private SpeechCloudServer server;

    private void startServer(long ttlSeconds) throws Exception {
        server = new SpeechCloudServer(ttlSeconds);
        // commit writes synchronously, so the domain is in place before the manager's first
        // request.
        app.getSharedPreferences("multicloud", 0).edit().putString("domain", server.domain()).commit();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The callback completes the future, and a null answer comes back as null. A callback that
     * never fires makes get throw TimeoutException after 10 s, which fails the test.
     */
    private static String call(Consumer<CompletableFuture<String>> start) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        start.accept(result);
        return result.get(10, TimeUnit.SECONDS);
    }

    private String ttsCredentials() throws Exception {
        return call(result -> manager.getTtsCredentials(app, result::complete));
    }

    private String ttsTicket() {
        // An empty string means that no ticket is cached.
        return SpeechPrefs.getInstance().getString("tts_ticket", "");
    }

    @Test
    public void ttsCredentialsAreFetchedOnceThenServedFromTheCache() throws Exception {
        startServer(3600);
        // The app key is expected to be copied from SpeechPrefs into the credentials JSON.
        SpeechPrefs.getInstance().putString("app_key", "key-1");
        JSONObject first = new JSONObject(ttsCredentials());
        assertEquals(1, server.hits.get());
        // The server's field names are renamed: stsAccessKeyId becomes ak_id, stsAccessKeySecret
        // becomes ak_secret and stsToken becomes sts_token.
        assertEquals(server.lastData.getString("stsAccessKeyId"), first.getString("ak_id"));
        assertEquals(server.lastData.getString("stsAccessKeySecret"), first.getString("ak_secret"));
        assertEquals(server.lastData.getString("stsToken"), first.getString("sts_token"));
        assertEquals("key-1", first.getString("app_key"));
        assertEquals(DeviceInfo.create().getDeviceId(), first.getString("device_id"));
        assertEquals("software_nls_tts_offline", first.getString("sdk_code"));
        assertTrue(new File(first.getString("workspace")).isDirectory());
        assertEquals(first.getString("workspace"), first.getString("debug_path"));
        assertEquals("0", first.getString("mode_type"));

        // The second call answers the identical JSON from the cache without a new request.
        assertEquals(first.toString(), ttsCredentials());
        assertEquals(1, server.hits.get());
    }

    @Test
    public void ttsCredentialsWithinFiveMinutesOfExpiryAreFetchedAgain() throws Exception {
        // A lifetime of 100 s is under the 300 s margin, so the freshly cached credentials already
        // count as near expiry. The second call therefore goes to the server too, which makes 2
        // hits.
        startServer(100);
        ttsCredentials();
        ttsCredentials();
        assertEquals(2, server.hits.get());
    }

    @Test
    public void failedTtsRequestGivesNullAndKeepsTheCache() throws Exception {
        // The 100 s lifetime sends the call after stop to the network instead of the cache, so
        // this checks a failed request: the callback gets null and the cached ticket stays as it
        // was.
        startServer(100);
        ttsCredentials();
        String cached = ttsTicket();
        assertNotEquals("", cached);
        server.stop();
        assertNull(ttsCredentials());
        assertEquals(cached, ttsTicket());
    }

    @Test
    public void speechTokenIsFetchedOnceThenServedFromTheCache() throws Exception {
        startServer(3600);
        JSONObject first = new JSONObject(call(result -> manager.getSpeechToken(app, result::complete)));
        assertEquals(server.lastData.getString("token"), first.getString("token"));
        assertEquals(DeviceInfo.create().getDeviceId(), first.getString("device_id"));
        assertTrue(new File(first.getString("workspace")).isDirectory());

        assertEquals(first.toString(), call(result -> manager.getSpeechToken(app, result::complete)));
        assertEquals(1, server.hits.get());
    }

    @Test
    public void verifyAndCountHandOnTheData() throws Exception {
        startServer(3600);
        // The manager is expected to send this "host" value as the Host header while still
        // connecting to the "domain" address.
        app.getSharedPreferences("multicloud", 0).edit().putString("host", "speech.test").commit();
        // The server's verify is the MD5 of limitScene plus ts. The manager is expected to hand
        // that data object on unchanged, with limitScene set to asr_transfer.
        JSONObject verify = new JSONObject(call(result -> manager.requestSpeechVerify(result::complete)));
        assertEquals("asr_transfer", verify.getString("limitScene"));
        assertEquals(server.lastData.getString("verify"), verify.getString("verify"));
        assertEquals("speech.test", server.lastHost);

        // The server counts requests to this path from 1, so two calls giving 1 and then 2 show
        // that each call reaches the server.
        assertEquals(1, new JSONObject(call(result -> manager.requestSpeechCount(result::complete))).getInt("count"));
        assertEquals(2, new JSONObject(call(result -> manager.requestSpeechCount(result::complete))).getInt("count"));
    }

    @Test
    public void aBodyThatIsNotJsonGivesNull() throws Exception {
        // Port 0 takes a free port, and every path answers 200 with an HTML body. Each of the four
        // requests is expected to turn that unparsable body into a null result rather than an
        // exception.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            app.getSharedPreferences("multicloud", 0).edit().putString("domain", "http://127.0.0.1:" + page.getAddress().getPort()).commit();
            assertNull(ttsCredentials());
            assertNull(call(result -> manager.getSpeechToken(app, result::complete)));
            assertNull(call(result -> manager.requestSpeechVerify(result::complete)));
            assertNull(call(result -> manager.requestSpeechCount(result::complete)));
        } finally {
            // The server is stopped in finally so the port is freed even when an assertion fails.
            page.stop(0);
        }
    }
}

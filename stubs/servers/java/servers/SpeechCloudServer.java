package servers;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the speech cloud endpoints, which can't be had here. Serves on 127.0.0.1 at a free
 * port; point the app at {@link #domain()} with the "domain" setting of its "multicloud"
 * preferences. Answers POST forms at /NLS_GET_TOKEN, /TTS_GET_CREDENTIALS, /SPEECH_GET_VERIFY and
 * /SPEECH_REQUEST_COUNT with {"code":1,"msg":"ok","data":{...}} computed from the form and the
 * clock; a wrong "sign" (MD5 hex of the signed fields' values) gets code 0, other paths 404.
 */
public class SpeechCloudServer {
    /** Requests received, the last Host header and the last data answered. */
    public final AtomicInteger hits = new AtomicInteger();
    public volatile String lastHost;
    public volatile JSONObject lastData;

    private final HttpServer server;
    private final long ttlSeconds;
    private final AtomicInteger counts = new AtomicInteger();

    /** Tokens and keys it hands out expire ttlSeconds after they are made. */
    public SpeechCloudServer(long ttlSeconds) throws IOException {
        this.ttlSeconds = ttlSeconds;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        hits.incrementAndGet();
        lastHost = exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        boolean tokenPath = path.equals("/NLS_GET_TOKEN") || path.equals("/TTS_GET_CREDENTIALS");
        if (!tokenPath && !path.equals("/SPEECH_GET_VERIFY") && !path.equals("/SPEECH_REQUEST_COUNT")) {
            reply(exchange, 404, "");
            return;
        }
        String signed = tokenPath ? form.get("_yy_eid") + form.get("channel") : form.get("limitScene") + form.get("_yy_ts");
        JSONObject answer = new JSONObject();
        if (!hex("MD5", signed).equals(form.get("sign"))) {
            answer.put("code", 0);
            answer.put("msg", "sign error");
            reply(exchange, 200, answer.toJSONString());
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String seed = form.get("_yy_eid") + ":" + now;
        JSONObject data = new JSONObject();
        if (path.equals("/NLS_GET_TOKEN")) {
            data.put("token", hex("SHA-1", seed));
            data.put("expireTime", now + ttlSeconds);
        } else if (tokenPath) {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            data.put("stsAccessKeyId", hex("MD5", "id:" + seed));
            data.put("stsAccessKeySecret", hex("SHA-1", "secret:" + seed));
            data.put("stsToken", hex("SHA-256", "token:" + seed));
            data.put("expiration", utc.format(new Date((now + ttlSeconds) * 1000)));
        } else {
            data.put("limitScene", form.get("limitScene"));
            if (path.equals("/SPEECH_GET_VERIFY")) {
                data.put("ts", form.get("ts"));
                data.put("verify", hex("MD5", form.get("limitScene") + form.get("ts")));
            } else {
                data.put("count", counts.incrementAndGet());
            }
        }
        lastData = data;
        answer.put("code", 1);
        answer.put("msg", "ok");
        answer.put("data", data);
        reply(exchange, 200, answer.toJSONString());
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

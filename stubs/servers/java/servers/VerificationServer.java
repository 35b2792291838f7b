// Stand-in for the face verification server, which can't be had here: it compares no faces. Serves
// on 127.0.0.1 at a free port; give the face screen url() as its verify URL. A POST of
// {certifyId, metaInfo, content} is answered {"code":"PASS"|"FAIL","message":why}: PASS when the
// request carries the session's bisToken and its face, and, when the face went to the object
// storage, that the face and every file the request names ("/bucket/object") are stored there.
package servers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VerificationServer {
    /** The requests, in order. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final ObjectStorageServer storage;
    private final String bisToken;
    private final HttpServer server;

    public VerificationServer(ObjectStorageServer storage, String bisToken) throws IOException {
        this.storage = storage;
        this.bisToken = bisToken;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject request = JSON.parseObject(new String(ObjectStorageServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                requests.add(request);
                String failure;
                try {
                    failure = check(request);
                } catch (RuntimeException e) {
                    failure = "malformed request: " + e;
                }
                JSONObject answer = new JSONObject();
                answer.put("code", failure == null ? "PASS" : "FAIL");
                answer.put("message", failure == null ? "verified" : failure);
                byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    /** Why the request fails, or null. */
    private String check(JSONObject request) {
        JSONObject content = JSON.parseObject(request.getString("content"));
        boolean stored = !content.containsKey("zimId");
        if (!stored && !content.getString("zimId").equals(request.getString("certifyId"))) {
            return "unknown certify id";
        }
        JSONObject validateContent = stored ? content : JSON.parseObject(content.getString("zimData"));
        if (!bisToken.equals(validateContent.getString("bisToken"))) {
            return "wrong token";
        }
        JSONObject data = JSON.parseObject(validateContent.getString("content"));
        String face = data.getJSONObject("blob").getJSONArray("blobElem").getJSONObject(0).getString("content");
        if (face == null || face.isEmpty()) {
            return "no face";
        }
        if (stored) {
            if (!isStored("/" + face)) {
                return "face not stored";
            }
            for (Object file : data.getJSONObject("meta").getJSONObject("collectInfo").values()) {
                if (file instanceof String && ((String) file).startsWith("/") && !isStored((String) file)) {
                    return file + " not stored";
                }
            }
        }
        return null;
    }

    private boolean isStored(String path) {
        for (String key : storage.objects.keySet()) {
            if (key.endsWith(path)) {
                return true;
            }
        }
        return false;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
    }

    public void stop() {
        server.stop(0);
    }
}

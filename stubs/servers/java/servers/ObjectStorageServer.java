// Stand-in for the object storage of the face verification, which can't be had here. Serves on
// 127.0.0.1 at a free port; give the face screen url() as its OSS config's endpoint. PUT
// /{bucket}/{object} stores the body in memory; anything else is 405.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectStorageServer {
    /** Stored objects by path, "/bucket/object". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ObjectStorageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean put = "PUT".equals(exchange.getRequestMethod());
                if (put) {
                    objects.put(exchange.getRequestURI().getPath(), readAll(exchange.getRequestBody()));
                }
                exchange.sendResponseHeaders(put ? 200 : 405, -1);
                exchange.close();
            }
        });
        server.start();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}

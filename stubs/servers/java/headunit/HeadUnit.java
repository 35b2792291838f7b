package headunit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the car's head unit (a device, not rebuilt here), for tests and runs on this machine.
 * It listens on 127.0.0.1 (point prefs "carinfo" host/port of the app at it), greets each link with
 * {"type":"hello","name":..}, keeps every event line it receives (and {"type":"EOF"} when the link ends),
 * accepts the phone's offers (iv) by answering t1 and reading the bytes, and offers files of its own,
 * pushing the bytes when the phone answers t1.
 */
public class HeadUnit implements AutoCloseable {
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean autoAccept = true;
    private final String name;
    private final ServerSocket server;
    private final Map<Integer, byte[]> received = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> offers = new ConcurrentHashMap<>();
    private volatile Socket link;

    public HeadUnit(String name) throws IOException {
        this.name = name;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(this::serve).start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The events of this type received so far, in order. */
    public List<JSONObject> events(String type) {
        synchronized (events) {
            return events.stream().filter(e -> type.equals(e.getString("type"))).collect(Collectors.toList());
        }
    }

    /** The bytes of the phone's offer transferId, once all arrived. */
    public byte[] received(int transferId) {
        return received.get(transferId);
    }

    /** Offers a file to the phone's client peerId; returns this head unit's transfer id. */
    public int offer(byte[] data, long peerId, String fileName, String fileTitle) throws IOException {
        int id = offers.size() + 1;
        offers.put(id, data);
        JSONObject iv = new JSONObject();
        iv.put("transferId", id);
        iv.put("peerId", peerId);
        iv.put("size", data.length);
        iv.put("length", data.length);
        iv.put("fileName", fileName);
        iv.put("name", fileTitle);
        send("iv", iv);
        return id;
    }

    /** Drops the link and stops listening. */
    @Override
    public void close() throws IOException {
        server.close();
        if (link != null) {
            link.close();
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = link = server.accept()) {
                JSONObject hello = new JSONObject();
                hello.put("name", name);
                send("hello", hello);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    JSONObject event = JSON.parseObject(line);
                    events.add(event);
                    if ("iv".equals(event.getString("type")) && autoAccept) {
                        accept(event.getIntValue("transferId"));
                    } else if ("t1".equals(event.getString("type"))) {
                        push(offers.get(event.getIntValue("peerTransferId")), event.getString("address"),
                                event.getIntValue("port"));
                    }
                }
            } catch (IOException e) { // the link dropped
            }
            events.add(new JSONObject(Collections.singletonMap("type", "EOF")));
        }
    }

    private synchronized void send(String type, JSONObject event) throws IOException {
        event.put("type", type);
        OutputStream out = link.getOutputStream();
        out.write((event.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private void accept(int transferId) throws IOException {
        ServerSocket port = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        JSONObject t1 = new JSONObject();
        t1.put("peerTransferId", transferId);
        t1.put("port", port.getLocalPort());
        t1.put("taskId", 0);
        t1.put("address", "127.0.0.1");
        send("t1", t1);
        new Thread(() -> {
            try (ServerSocket p = port; Socket s = p.accept(); InputStream in = s.getInputStream()) {
                received.put(transferId, in.readAllBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void push(byte[] data, String address, int port) {
        new Thread(() -> {
            try (Socket s = new Socket(address, port)) {
                s.getOutputStream().write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }
}

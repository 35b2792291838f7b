package com.amap.api.services.replay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends events to the head unit, one JSON line each, "type" naming the event's class, in order. */
public class EventSender {
    private final Socket socket;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public EventSender(Socket socket) {
        this.socket = socket;
    }

    public void send(Object event) {
        JSONObject json = (JSONObject) JSON.toJSON(event);
        json.put("type", event.getClass().getSimpleName());
        byte[] line = (json.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8);
        writer.execute(() -> {
            try {
                socket.getOutputStream().write(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /** Closes the link once the events sent before are written. */
    public void close() {
        writer.execute(() -> {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        writer.shutdown();
    }
}

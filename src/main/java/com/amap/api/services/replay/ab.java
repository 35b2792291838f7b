package com.amap.api.services.replay;

import com.yunos.carkitsdk.TransferInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/** Receives one file from the head unit: it connects to port d and sends the bytes. */
public class ab implements Runnable {
    public final TransferInfo a;
    public ServerSocket b;
    public volatile Socket c;
    public int d;
    private final l6 owner;

    public ab(TransferRecord record, l6 owner, eb transfers) {
        a = record.info(1);
        this.owner = owner;
        try {
            b = new ServerSocket(0);
            d = b.getLocalPort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try (ServerSocket server = b; Socket socket = c = server.accept();
                InputStream in = socket.getInputStream(); OutputStream out = new FileOutputStream(a.filePath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            a.status = 3;
        } catch (Exception e) { // cancelled, dropped, or no port
            a.status = 5;
        }
        owner.onRecevieFileStatus(a);
    }
}

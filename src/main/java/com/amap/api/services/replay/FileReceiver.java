/*
 * Receives one file from the head unit over a socket of its own. The constructor opens a server
 * socket on a free port, and run then accepts a single connection and copies its bytes into
 * info.filePath. Run ends with status 3 when the stream ends and status 5 on any exception, then
 * reports through owner.onReceiveFileStatus.
 */
package com.amap.api.services.replay;

import com.yunos.carkitsdk.TransferInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/** Receives one file from the head unit: it connects to this port and sends the bytes. */
public class FileReceiver implements Runnable {
    public final TransferInfo info;
    public ServerSocket server;
    public volatile Socket socket;
    public int port;
    private final CarLinkState owner;

    public FileReceiver(TransferRecord record, CarLinkState owner, FileTransfers transfers) {
        info = record.info(1);
        this.owner = owner;
        try {
            // Port 0 lets the system pick a free port, which is read back into port.
            server = new ServerSocket(0);
            port = server.getLocalPort();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The accepted socket is also stored in the volatile field, so stopTransfers can close it
        // from another thread. If the server socket could not be opened, server is null and accept
        // throws, which ends as status 5.
        try (ServerSocket server = this.server; Socket socket = this.socket = server.accept();
                InputStream in = socket.getInputStream(); OutputStream out = new FileOutputStream(info.filePath)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            info.status = 3;
        } catch (Exception e) { // cancelled, dropped, or no port
            info.status = 5;
        }
        // The report comes after the try has closed the file and both sockets.
        owner.onReceiveFileStatus(info);
    }
}

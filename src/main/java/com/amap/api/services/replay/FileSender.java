/*
 * Sends one file to the head unit on a thread started by FileTransfers.next. It connects to the
 * host and port taken from the t1 answer and streams info.filePath. The transfer ends with status
 * 3, or 5 on an IOException, and is reported through owner.onSendFileStatus.
 */
package com.amap.api.services.replay;

import com.yunos.carkitsdk.TransferInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Sends one file to the head unit, at the address it gave when it accepted the offer. */
public class FileSender implements Runnable {
    public final TransferInfo info;
    /**
     * The socket is created at construction, so stopTransfers can close it even before run
     * connects. A socket closed that early makes connect throw, which ends as status 5.
     */
    public final Socket socket = new Socket();
    private final String host;
    private final int port;
    private final CarLinkState owner;

    public FileSender(TransferInfo info, String host, int port, CarLinkState owner) {
        this.info = info;
        this.host = host;
        this.port = port;
        this.owner = owner;
    }

    @Override
    public void run() {
        try (Socket socket = this.socket; InputStream in = new FileInputStream(info.filePath)) {
            socket.connect(new InetSocketAddress(host, port));
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at end of file. The try then closes the socket,
            // which ends the stream on the head unit's side.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            info.status = 3;
        } catch (IOException e) { // cancelled or dropped
            info.status = 5;
        }
        owner.onSendFileStatus(info);
    }
}

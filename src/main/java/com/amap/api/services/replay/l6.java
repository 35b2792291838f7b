package com.amap.api.services.replay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONObject;
import com.yunos.carkitsdk.ConnectionStatusInfo;
import com.yunos.carkitsdk.TransferInfo;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import unnamed.ConnectionReceiver;
import unnamed.IRemoteCallback;

/** The car link service's state: its clients, the link to the head unit (d 6 while up) and the transfers. */
public class l6 {
    public final HashMap<Long, IRemoteCallback> a = new HashMap<>();
    public final Set<Long> b = new HashSet<>();
    public final TreeSet<Long> c = new TreeSet<>();
    public int d;
    public ConnectionReceiver e;
    public EventSender f;
    public String g;
    public String h;
    public String j;
    public int k;
    public m9 l;
    public FileTransfers m;
    public String p;
    public Context q;
    public boolean r = true;
    public Handler w = new Handler(Looper.getMainLooper(), this::handle);

    private boolean handle(Message msg) {
        if (!r) { // the service is gone: its link messages are left
            return true;
        }
        switch (msg.what) {
            case ConnectionReceiver.CONNECT:
                e.connect();
                break;
            case ConnectionReceiver.CONNECTED:
                Socket link = e.socket;
                f = new EventSender(link);
                g = (String) msg.obj;
                j = link.getInetAddress().getHostAddress();
                k = link.getPort();
                d = 6;
                f.send(l);
                tell(1);
                break;
            case ConnectionReceiver.RECEIVED:
                JSONObject event = (JSONObject) msg.obj;
                if ("iv".equals(event.getString("type"))) {
                    m.offer(event);
                } else if ("t1".equals(event.getString("type"))) {
                    m.accept(event);
                }
                break;
            case ConnectionReceiver.CLOSED:
                a();
                d = 3;
                tell(0);
                break;
        }
        return true;
    }

    private void tell(int status) {
        ConnectionStatusInfo info = new ConnectionStatusInfo(g, status, j, k);
        for (IRemoteCallback callback : a.values()) {
            try {
                callback.onConnectionStatusChanged(info);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void onSendFileStatus(TransferInfo info) {
        report(info, true);
    }

    public void onRecevieFileStatus(TransferInfo info) {
        report(info, false);
    }

    /** Tells the transfer's client; a finished transfer leaves and the next queued send starts. */
    private void report(TransferInfo info, boolean send) {
        Handler handler = w;
        if (handler == null) { // the service is gone
            return;
        }
        handler.post(() -> {
            FileTransfers transfers = m;
            if (transfers != null && (info.status == 3 || info.status == 5)) {
                (send ? transfers.sending : transfers.receiving).remove(info.transferId);
                transfers.next();
            }
            IRemoteCallback callback = a.get(info.peerId);
            try {
                if (callback != null) {
                    callback.onFileTransferStatus(info);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        });
    }

    /** Drops the link to the head unit. */
    public void a() {
        if (f != null) {
            f.close();
            f = null;
        }
    }

    /** Stops every running transfer and the queued sends. */
    public void b() {
        for (FileSender send : m.sending.values()) {
            close(send.socket);
        }
        for (FileReceiver receive : m.receiving.values()) {
            close(receive.server);
            close(receive.socket);
        }
        m.queuedSends.clear();
    }

    public void c() {
        b();
        a();
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}

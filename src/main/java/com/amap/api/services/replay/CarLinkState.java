/*
 * Holds the car link service's shared state and drives the link from one main-thread Handler.
 * ConnectionReceiver messages arrive there: CONNECT starts a connection, and CONNECTED wraps the
 * socket in an EventSender, sends phoneInfo and tells clients status 1. RECEIVED routes incoming
 * iv and t1 events to FileTransfers, and CLOSED drops the link and tells clients status 0.
 * Transfer threads report through onSendFileStatus and onReceiveFileStatus, which post onto the
 * same handler, so the transfer maps are changed only on the main thread.
 */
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

/** The car link service's state: its clients, the link to the head unit (linkStatus 6 while up) and the transfers. */
public class CarLinkState {
    /**
     * Keyed by client id; tell reaches every entry, and report reaches only the entry matching the
     * transfer's peerId.
     */
    public final HashMap<Long, IRemoteCallback> callbacks = new HashMap<>();
    public final Set<Long> b = new HashSet<>();
    public final TreeSet<Long> clientIds = new TreeSet<>();
    /**
     * Set to 6 on CONNECTED and to 3 on CLOSED.
     */
    public int linkStatus;
    public ConnectionReceiver connection;
    public EventSender sender;
    public String deviceName;
    public String h;
    public String address;
    public int port;
    public m9 phoneInfo;
    public FileTransfers transfers;
    public String account;
    public Context context;
    /**
     * Once false, handle consumes every message without acting on it.
     */
    public boolean running = true;
    /**
     * Because handle returns true, every message counts as consumed by this callback.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper(), this::handle);

    private boolean handle(Message msg) {
        if (!running) { // the service is gone: its link messages are left
            return true;
        }
        switch (msg.what) {
            case ConnectionReceiver.CONNECT:
                connection.connect();
                break;
            case ConnectionReceiver.CONNECTED:
                Socket link = connection.socket;
                sender = new EventSender(link);
                deviceName = (String) msg.obj;
                address = link.getInetAddress().getHostAddress();
                port = link.getPort();
                linkStatus = 6;
                // EventSender writes in call order, so the phone info reaches the head unit before
                // any later event.
                sender.send(phoneInfo);
                tell(1);
                break;
            case ConnectionReceiver.RECEIVED:
                JSONObject event = (JSONObject) msg.obj;
                // Events of any other type are ignored.
                if ("iv".equals(event.getString("type"))) {
                    transfers.offer(event);
                } else if ("t1".equals(event.getString("type"))) {
                    transfers.accept(event);
                }
                break;
            case ConnectionReceiver.CLOSED:
                // The sender is closed before clients hear status 0, so no client reacts to the
                // drop while the old link is still open.
                dropLink();
                linkStatus = 3;
                tell(0);
                break;
        }
        return true;
    }

    private void tell(int status) {
        ConnectionStatusInfo info = new ConnectionStatusInfo(deviceName, status, address, port);
        for (IRemoteCallback callback : callbacks.values()) {
            try {
                // A RemoteException from one client is printed, and the loop goes on to the
                // remaining clients.
                callback.onConnectionStatusChanged(info);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void onSendFileStatus(TransferInfo info) {
        report(info, true);
    }

    public void onReceiveFileStatus(TransferInfo info) {
        report(info, false);
    }

    /** Tells the transfer's client; a finished transfer leaves and the next queued send starts. */
    private void report(TransferInfo info, boolean send) {
        Handler handler = mainHandler;
        if (handler == null) { // the service is gone
            return;
        }
        // Posting moves the map updates off the transfer thread and onto the thread that runs
        // handle.
        handler.post(() -> {
            FileTransfers transfers = this.transfers;
            // Statuses 3 and 5 are the finished states that FileSender and FileReceiver set. The
            // entry must leave sending first, because next starts a queued send only when sending
            // is empty.
            if (transfers != null && (info.status == 3 || info.status == 5)) {
                (send ? transfers.sending : transfers.receiving).remove(info.transferId);
                transfers.next();
            }
            IRemoteCallback callback = callbacks.get(info.peerId);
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
    public void dropLink() {
        if (sender != null) {
            sender.close();
            // Setting sender to null makes a second dropLink do nothing.
            sender = null;
        }
    }

    /** Stops every running transfer and the queued sends. */
    public void stopTransfers() {
        // Closing a socket makes the transfer thread's blocked connect, read or write throw, so
        // that thread reports status 5.
        for (FileSender send : transfers.sending.values()) {
            close(send.socket);
        }
        for (FileReceiver receive : transfers.receiving.values()) {
            close(receive.server);
            close(receive.socket);
        }
        // The queue is cleared, so the next calls triggered by those status-5 reports find nothing
        // to start.
        transfers.queuedSends.clear();
    }

    public void stopAll() {
        stopTransfers();
        dropLink();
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

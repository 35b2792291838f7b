package com.amap.api.services.replay;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The file transfers with the head unit, by transfer id. */
public class eb {
    /** This phone's offers, not yet accepted. */
    public final HashMap<Integer, TransferRecord> a = new HashMap<>();
    /** The head unit's offers, not yet requested. */
    public final HashMap<Integer, TransferRecord> b = new HashMap<>();
    public final HashMap<Integer, FileSender> c = new HashMap<>();
    public final HashMap<Integer, FileReceiver> d = new HashMap<>();
    /** Accepted sends waiting for the running one. */
    public final ArrayList<FileSender> e = new ArrayList<>();
    public final l6 f;
    public int h;

    public eb(l6 f) {
        this.f = f;
    }

    /** The head unit offers a file (iv): keep it for requestTransfer and tell the client. */
    public void offer(JSONObject offer) {
        TransferRecord record = new TransferRecord();
        record.deviceName = f.g;
        record.peerId = offer.getLongValue("peerId");
        record.size = offer.getLongValue("size");
        record.filePath = offer.getString("fileName");
        record.fileLength = offer.getLongValue("length");
        record.transferId = ++h;
        record.peerTransferId = offer.getIntValue("transferId");
        record.name = offer.getString("name");
        b.put(record.transferId, record);
        f.onRecevieFileStatus(record.info(1));
    }

    /** The head unit accepts one of this phone's offers (t1): queue its send. */
    public void accept(JSONObject answer) {
        TransferRecord record = a.remove(answer.getIntValue("peerTransferId"));
        if (record != null) {
            e.add(new FileSender(record.info(1), answer.getString("address"), answer.getIntValue("port"), f));
            next();
        }
    }

    /** Starts the first queued send when none runs. */
    public void next() {
        if (c.isEmpty() && !e.isEmpty()) {
            FileSender send = e.remove(0);
            c.put(send.info.transferId, send);
            new Thread(send).start();
        }
    }
}

package com.amap.api.services.replay;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The file transfers with the head unit, by transfer id. */
public class FileTransfers {
    /** This phone's offers, not yet accepted. */
    public final HashMap<Integer, TransferRecord> sendOffers = new HashMap<>();
    /** The head unit's offers, not yet requested. */
    public final HashMap<Integer, TransferRecord> receiveOffers = new HashMap<>();
    public final HashMap<Integer, FileSender> sending = new HashMap<>();
    public final HashMap<Integer, FileReceiver> receiving = new HashMap<>();
    /** Accepted sends waiting for the running one. */
    public final ArrayList<FileSender> queuedSends = new ArrayList<>();
    public final CarLinkState owner;
    public int lastId;

    public FileTransfers(CarLinkState owner) {
        this.owner = owner;
    }

    /** The head unit offers a file (iv): keep it for requestTransfer and tell the client. */
    public void offer(JSONObject offer) {
        TransferRecord record = new TransferRecord();
        record.deviceName = owner.deviceName;
        record.peerId = offer.getLongValue("peerId");
        record.size = offer.getLongValue("size");
        record.filePath = offer.getString("fileName");
        record.fileLength = offer.getLongValue("length");
        record.transferId = ++lastId;
        record.peerTransferId = offer.getIntValue("transferId");
        record.name = offer.getString("name");
        receiveOffers.put(record.transferId, record);
        owner.onReceiveFileStatus(record.info(1));
    }

    /** The head unit accepts one of this phone's offers (t1): queue its send. */
    public void accept(JSONObject answer) {
        TransferRecord record = sendOffers.remove(answer.getIntValue("peerTransferId"));
        if (record != null) {
            queuedSends.add(new FileSender(record.info(1), answer.getString("address"), answer.getIntValue("port"), owner));
            next();
        }
    }

    /** Starts the first queued send when none runs. */
    public void next() {
        if (sending.isEmpty() && !queuedSends.isEmpty()) {
            FileSender send = queuedSends.remove(0);
            sending.put(send.info.transferId, send);
            new Thread(send).start();
        }
    }
}

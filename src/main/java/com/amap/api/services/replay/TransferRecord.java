package com.amap.api.services.replay;

import com.yunos.carkitsdk.TransferInfo;

/** One file transfer with the head unit, offered by either side. */
public class TransferRecord {
    public String deviceName;
    public boolean isSender;
    public long peerId;
    public long size;
    public String filePath;
    public long fileLength;
    public int transferId;
    public int peerTransferId;
    public String name;
    public long l;

    /** The transfer as the clients see it. */
    public TransferInfo info(int status) {
        TransferInfo info = new TransferInfo(deviceName, filePath, isSender, fileLength, peerId, size, transferId, name);
        info.peerTransferId = peerTransferId;
        info.status = status;
        return info;
    }
}

package com.amap.api.services.replay;

/** To the head unit: send the offered file peerTransferId to address:port. */
public final class t1 {
    public final int peerTransferId;
    public final int port;
    public final int taskId;
    public final String address;

    public t1(int peerTransferId, int port, int taskId, String address) {
        this.peerTransferId = peerTransferId;
        this.port = port;
        this.taskId = taskId;
        this.address = address;
    }
}

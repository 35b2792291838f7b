package com.amap.api.services.replay;

/** To the head unit: a transfer is cancelled or failed. */
public final class j6 {
    public final int transferId;
    public final int errorCode;
    public final boolean isSender;

    public j6(int transferId, int errorCode, boolean isSender) {
        this.transferId = transferId;
        this.errorCode = errorCode;
        this.isSender = isSender;
    }
}

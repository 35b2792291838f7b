package com.amap.api.services.replay;

import com.yunos.carkitsdk.TransferInfo;

/** One file transfer with the head unit, offered by either side. */
public class db {
    public String a;
    public boolean b;
    public long c;
    public long d;
    public String g;
    public long h;
    public int i;
    public int j;
    public String k;
    public long l;

    /** The transfer as the clients see it. */
    public TransferInfo info(int status) {
        TransferInfo info = new TransferInfo(a, g, b, h, c, d, i, k);
        info.peerTransferId = j;
        info.status = status;
        return info;
    }
}

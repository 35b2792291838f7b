/*
 * Event offering a phone file to the head unit. EventSender turns its fields into JSON keys and
 * adds type "iv", the same keys FileTransfers.offer reads from the head unit's own iv offers.
 */
package com.amap.api.services.replay;

/** To the head unit: this phone offers it a file. */
public final class iv {
    public final int transferId;
    public final long peerId;
    public final long size;
    public final long length;
    public final String fileName;
    public final String name;

    public iv(int transferId, long peerId, long size, long length, String fileName, String name) {
        this.transferId = transferId;
        this.peerId = peerId;
        this.size = size;
        this.length = length;
        this.fileName = fileName;
        this.name = name;
    }
}

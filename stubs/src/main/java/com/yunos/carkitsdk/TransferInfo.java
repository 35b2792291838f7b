package com.yunos.carkitsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the car-kit SDK's parcelable (the SDK can't be had here): one file transfer as the
 * clients see it. status: 1 pending, 3 done, 5 cancelled or failed.
 */
public class TransferInfo implements Parcelable {
    public final String deviceName;
    public final String filePath;
    public final boolean isSender;
    public final long fileLength;
    public final long peerId;
    public final long size;
    public final int transferId;
    public final String name;
    public int status;
    public int errorCode;
    public int peerTransferId;

    public TransferInfo(String deviceName, String filePath, boolean isSender, long fileLength, long peerId,
            long size, int transferId, String name) {
        this.deviceName = deviceName;
        this.filePath = filePath;
        this.isSender = isSender;
        this.fileLength = fileLength;
        this.peerId = peerId;
        this.size = size;
        this.transferId = transferId;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceName);
        out.writeString(filePath);
        out.writeInt(isSender ? 1 : 0);
        out.writeLong(fileLength);
        out.writeLong(peerId);
        out.writeLong(size);
        out.writeInt(transferId);
        out.writeString(name);
        out.writeInt(status);
        out.writeInt(errorCode);
        out.writeInt(peerTransferId);
    }

    public static final Creator<TransferInfo> CREATOR = new Creator<TransferInfo>() {
        @Override
        public TransferInfo createFromParcel(Parcel in) {
            TransferInfo info = new TransferInfo(in.readString(), in.readString(), in.readInt() != 0, in.readLong(),
                    in.readLong(), in.readLong(), in.readInt(), in.readString());
            info.status = in.readInt();
            info.errorCode = in.readInt();
            info.peerTransferId = in.readInt();
            return info;
        }

        @Override
        public TransferInfo[] newArray(int size) {
            return new TransferInfo[size];
        }
    };
}

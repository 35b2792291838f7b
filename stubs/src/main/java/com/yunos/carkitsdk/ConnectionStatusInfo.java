package com.yunos.carkitsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the car-kit SDK's parcelable (the SDK can't be had here): the head-unit link as the
 * clients see it. status: 1 connected, 0 disconnected.
 */
public class ConnectionStatusInfo implements Parcelable {
    public final String deviceName;
    public final int status;
    public final String address;
    public final int port;

    public ConnectionStatusInfo(String deviceName, int status, String address, int port) {
        this.deviceName = deviceName;
        this.status = status;
        this.address = address;
        this.port = port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceName);
        out.writeInt(status);
        out.writeString(address);
        out.writeInt(port);
    }

    public static final Creator<ConnectionStatusInfo> CREATOR = new Creator<ConnectionStatusInfo>() {
        @Override
        public ConnectionStatusInfo createFromParcel(Parcel in) {
            return new ConnectionStatusInfo(in.readString(), in.readInt(), in.readString(), in.readInt());
        }

        @Override
        public ConnectionStatusInfo[] newArray(int size) {
            return new ConnectionStatusInfo[size];
        }
    };
}

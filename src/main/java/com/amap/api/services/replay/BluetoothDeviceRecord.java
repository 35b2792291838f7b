package com.amap.api.services.replay;

/** One bluetooth device of a BLT row. */
public class BluetoothDeviceRecord {
    public String name;
    public int type;
    public long id;
    public int rssi;
    public boolean connected;
    public boolean paired;
    public long tickTime;
}

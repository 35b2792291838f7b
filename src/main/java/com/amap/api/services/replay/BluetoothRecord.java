package com.amap.api.services.replay;

import java.util.ArrayList;

/** A BLT row: the bluetooth devices seen at one time. */
public class BluetoothRecord extends ReplayRecord {
    public final ArrayList<BluetoothDeviceRecord> devices = new ArrayList<>();

    public BluetoothRecord(long sourceTickTime, long localTickTime) {
        super(sourceTickTime, localTickTime, "BLT");
    }
}

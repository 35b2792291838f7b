// Stand-in for a data class of the native positioning engine (see LocManager): public fields only.
package com.autonavi.jni.ae.pos;

public class LocBluetooth {
    public long tickTime;
    public int bluetoothListCnt;
    public LocBluetoothObj[] bluetoothList;
}

// Stand-in for a data class of the native positioning engine (see LocManager): public fields only.
package com.autonavi.jni.ae.pos;

public class LocBluetoothObj {
    public long utcTime, tickTime, id;
    public String name;
    public int type, rssi;
    public boolean isConnected, hasPair;
}

package com.amap.location.support.bean.location;

/** A fix from the network locator. */
public class AmapLocationNetwork extends AmapLocation {
    public AmapLocationNetwork(String provider, int type, int subType) {
        super(provider, type, subType);
    }
}

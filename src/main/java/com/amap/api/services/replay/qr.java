package com.amap.api.services.replay;

import java.util.List;

/** To the head unit: clients registered. */
public final class qr {
    public final List<Long> added;

    public qr(List<Long> added) {
        this.added = added;
    }
}

package com.amap.api.services.replay;

/** To the head unit: the service stops. */
public final class s9 {
}

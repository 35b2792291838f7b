package com.amap.api.services.replay;

/**
 * One recorded row: a is its source_ticktime and b its local_ticktime (ms), c the table it came
 * from, which is how the replay tells the kinds apart.
 */
public class zr {
    public final long a;
    public final long b;
    public final String c;

    public zr(long a, long b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}

// Stand-in for the face SDK's document config bean, which can't be had here.
package com.dtf.face.config;

public class AndroidDocConfig {
    public Coll coll;

    public Coll getColl() {
        return coll;
    }
}

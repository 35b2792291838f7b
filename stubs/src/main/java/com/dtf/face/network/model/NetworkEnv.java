// Stand-in for the face SDK's network settings bean, which can't be had here.
package com.dtf.face.network.model;

public class NetworkEnv {
    /** Where verification requests go. */
    public String url;
}

// Stand-in for the face SDK's action bean, which can't be had here.
package com.dtf.face.config;

public class SDKAction {
    public String actionName;
}

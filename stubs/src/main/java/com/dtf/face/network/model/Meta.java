// Stand-in for the face SDK's verification meta, which can't be had here.
package com.dtf.face.network.model;

import java.util.Map;

public class Meta {
    public int serialize;
    public String type;
    public Map<String, Object> score;
    public Map<String, Object> collectInfo;
}

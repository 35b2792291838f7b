// Stand-in for the face SDK's protocol content bean, which can't be had here.
package com.dtf.face.config;

import com.alibaba.fastjson.JSONObject;

public class ProtocolContent {
    public AndroidDocConfig docConfig;
    public AndroidClientConfig androidClientConfig;
    public String token;
    public SolutionConfig solutionConfig;
    public OSSConfig dtOSSConfig;
    public String sampleMode;
    public String type;
    /** The protocol of the step that follows this one, if any. */
    public JSONObject nextProtocol;

    public boolean hasNextProtocol() {
        return nextProtocol != null;
    }
}

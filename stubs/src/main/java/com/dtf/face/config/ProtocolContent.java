// Stand-in for the face SDK's protocol content bean, which can't be had here.
package com.dtf.face.config;

public class ProtocolContent {
    public AndroidDocConfig docConfig;
    public AndroidClientConfig androidClientConfig;
    public String token;
    public SolutionConfig solutionConfig;
    public OSSConfig dtOSSConfig;
}

// Stand-in for the face SDK's object storage config bean, which can't be had here.
package com.dtf.face.config;

public class OSSConfig {
    public String BucketName;
    public boolean useOSSAsPossible;
}

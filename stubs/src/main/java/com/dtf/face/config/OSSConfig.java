// Stand-in for the face SDK's object storage config bean, which can't be had here.
package com.dtf.face.config;

public class OSSConfig {
    public String BucketName;
    public String FileNamePrefix;
    /** Base URL of the object storage; objects are at endpoint/bucket/object. */
    public String endpoint;
    public boolean useOSSAsPossible;
}

// Stand-in for the face SDK's verification request content, which can't be had here.
package com.dtf.face.network.model;

public class ValidateContent {
    public String content;
    public String behavLog;
    public String contentSig;
    public String behavLogSig;
    public String bisToken;
}

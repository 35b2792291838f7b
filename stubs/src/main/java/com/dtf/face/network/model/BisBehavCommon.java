// Stand-in for the face SDK's behaviour-log common part, which can't be had here.
package com.dtf.face.network.model;

public class BisBehavCommon {
    public String invtp;
    public String tm;
    public String retry;

    public void setInvtp(String invtp) {
        this.invtp = invtp;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setRetry(String retry) {
        this.retry = retry;
    }
}

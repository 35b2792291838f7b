// Stand-in for the face SDK's result callback, which the host hands in.
package com.dtf.face.verify;

public interface IVerifyResultCallBack {
    void sendResAndExit(String code, String message);
}

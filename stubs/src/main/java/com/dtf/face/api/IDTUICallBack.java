// Stand-in for the face SDK's UI callbacks, which can't be had here.
package com.dtf.face.api;

public interface IDTUICallBack {
    interface MessageBoxCallBack {
        void onOK();

        void onCancel();
    }
}

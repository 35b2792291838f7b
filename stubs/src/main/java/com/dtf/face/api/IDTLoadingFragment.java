// Stand-in for the face SDK's loading-screen interface, which can't be had here.
package com.dtf.face.api;

public interface IDTLoadingFragment {
}

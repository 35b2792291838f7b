// Stand-in for the face SDK's UI listener interface, which can't be had here.
package com.dtf.face.api;

public interface IDTUIListener {
}

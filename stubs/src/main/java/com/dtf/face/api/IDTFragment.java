// Stand-in for the face SDK's capture-screen view interface, which can't be had here.
package com.dtf.face.api;

public interface IDTFragment {
}

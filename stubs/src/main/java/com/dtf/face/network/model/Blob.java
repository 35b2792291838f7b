// Stand-in for the face SDK's verification blob, which can't be had here.
package com.dtf.face.network.model;

public class Blob {
    public String blobVersion;
    public BlobElem[] blobElem;
}

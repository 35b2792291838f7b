// Stand-in for the face SDK's verification data: the blob and its meta, which can't be had here.
package com.dtf.face.network.model;

public class ValidateData {
    public Blob blob;
    public Meta meta;
}

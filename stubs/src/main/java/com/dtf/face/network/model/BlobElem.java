// Stand-in for the face SDK's verification blob element, which can't be had here.
package com.dtf.face.network.model;

import java.util.List;

public class BlobElem {
    public String subType;
    public int idx;
    public String version;
    public String type;
    public List<FaceInfo> faceInfos;
    /** The face image: its object name in the storage, or the image itself. */
    public String content;
}

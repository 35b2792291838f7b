// Stand-in for the face SDK's document OCR result, which can't be had here.
package com.dtf.face.network.model;

public class OCRInfo {
    public String name;
    public String num;
}

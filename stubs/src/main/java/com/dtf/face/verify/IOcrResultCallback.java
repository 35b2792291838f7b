// Stand-in for the face SDK's OCR result callback, which the host hands in.
package com.dtf.face.verify;

public interface IOcrResultCallback {
}

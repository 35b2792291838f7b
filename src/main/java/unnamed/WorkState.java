package unnamed;

/**
 * Where the face capture stands.
 */
public enum WorkState {
    INIT, PAUSE, RET, FACE_COMPLETED, PHOTINUS
}

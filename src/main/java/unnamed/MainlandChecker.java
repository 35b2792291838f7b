package unnamed;

/** Tells whether an adcode lies in mainland China. */
public interface MainlandChecker {
    boolean isMainland(int adcode);
}

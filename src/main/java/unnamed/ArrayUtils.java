/*
 * Wraps Arrays.asList, giving a fixed-size list view backed by the array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class ArrayUtils {
    public static <T> List<T> asList(T[] in) {
        return Arrays.asList(in);
    }
}

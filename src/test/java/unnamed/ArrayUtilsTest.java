/*
 * Checks that ArrayUtils.asList returns a list backed by the array: setting an element changes the
 * array, and the size matches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ArrayUtilsTest {
    @Test
    public void asListWritesThroughToTheArray() {
        String[] array = {"a", "b"};
        List<String> list = ArrayUtils.asList(array);
        list.set(0, "x");
        assertEquals("x", array[0]);
        assertEquals(2, list.size());
    }
}

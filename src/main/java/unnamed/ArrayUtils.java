/*
 * Builds lists from arrays; filterNotNull copies only the non-null elements, in order, so {a,
 * null, b} gives [a, b].
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ArrayUtils {
    public static List listOf(Object... elements) {
        // A fixed-size view backed by the array itself.
        return Arrays.asList(elements);
    }

    public static List filterNotNull(Object[] elements) {
        ArrayList list = new ArrayList();
        for (Object element : elements) {
            if (element != null) list.add(element);
        }
        return list;
    }
}

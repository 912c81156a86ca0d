// Stand-in for Kotlin's list helpers.
package collections;

import java.util.List;

public final class ListHelpers {
    public static Object firstOrNull(List<?> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}

// Stand-in for Kotlin's null checks.
package checks;

import java.util.Objects;

public final class NullChecks {
    public static void checkNotNull(Object value) {
        Objects.requireNonNull(value);
    }
}

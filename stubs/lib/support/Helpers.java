// Stand-in for Kotlin's result and closing helpers.
package support;

import java.io.Closeable;
import java.io.IOException;

public final class Helpers {
    public static void throwOnFailure(Object result) {
        if (result instanceof Throwable) {
            throw new IllegalStateException((Throwable) result);
        }
    }

    // Closes, keeping the failure that ended the block
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        try {
            closeable.close();
        } catch (IOException e) {
            if (cause == null) {
                throw e;
            }
            cause.addSuppressed(e);
        }
    }
}

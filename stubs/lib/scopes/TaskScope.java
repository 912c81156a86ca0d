// Stand-in for a coroutine scope: each block runs on a background thread.
package scopes;

import kotlin.jvm.functions.Function2;

public final class TaskScope {
    public void launch(Function2 block) {
        new Thread(() -> block.invoke(this, null)).start();
    }
}

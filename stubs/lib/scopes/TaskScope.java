// Stand-in for a coroutine scope: each block runs on a background thread.
package scopes;

import lambdas.TwoArgLambda;

public final class TaskScope {
    public void launch(TwoArgLambda block) {
        new Thread(() -> block.invoke(this, null)).start();
    }
}

// Stand-in for Kotlin's suspending lambda.
package suspending;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public abstract class SuspendBlock implements Continuation {
    protected SuspendBlock(int arity, Continuation completion) {
    }

    public abstract Continuation create(Continuation completion, Object value);

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        // Kotlin passes the outcome on to the completion; here it is dropped.
        invokeSuspend(result);
    }
}

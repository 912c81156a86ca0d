// Stand-in for Kotlin's suspending lambda.
package suspending;

import continuations.Completion;

public abstract class SuspendBlock implements Completion {
    protected SuspendBlock(int arity, Completion completion) {
    }

    public abstract Completion create(Completion completion, Object value);

    public abstract Object invokeSuspend(Object result);
}

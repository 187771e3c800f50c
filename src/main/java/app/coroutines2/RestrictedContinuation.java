/*
 * Base for continuations that may only run with an empty context. The constructor rejects any
 * completion whose context is not the shared empty instance, and getContext always reports that
 * instance.
 */
package app.coroutines2;

import app.coroutine.ContextChain;
import app.coroutine.Continuation2;
import app.coroutine.EmptyContext;

import app.errors.ErrorReporter;

public abstract class RestrictedContinuation extends BaseContinuation {
    public RestrictedContinuation(Continuation2<Object> completion) {
        super(completion);
        // A null completion passes this check. Any other context makes ErrorReporter.fail report
        // the message, and the throw then ends construction.
        if (completion != null && completion.getContext() != EmptyContext.instance) {
            ErrorReporter.fail("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override // app.coroutine.Continuation2
    public final ContextChain getContext() {
        return EmptyContext.instance;
    }
}

/*
 * Carries state for StateMachine.run between calls. invokeSuspend stores the value it resumes with
 * in result, sets label's sign bit and calls run with this same object. run then sees both its
 * earlier field values and the new result.
 */
package suspend;

import java.util.Iterator;
import java.util.Map;

import semaphore.Lock;

public final class SuspendContinuation extends app.coroutines2.BaseContinuation {

    public final StateMachine owner;
    public Map entries;
    public Iterator iterator;
    public Lock target;
    public Source source;
    public Map values;
    public int label;
    public Object result;
    public Object pending;

    public SuspendContinuation(StateMachine owner, app.coroutines2.BaseContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit marks the continuation as resumed.
        this.label |= 0x80000000;
        return this.owner.run(this);
    }
}

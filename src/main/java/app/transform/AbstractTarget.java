/*
 * Bundles several unrelated roles into one base class. The kind field records which role an
 * instance plays, and value holds the single object that role works on: a bounded ArrayDeque, an
 * identity Set, a List, a TrackerRuntime, a ViewOperation or a RequestCallback. Each method casts
 * value to the type its role needs, so calling it on an instance of another kind fails with
 * ClassCastException. Subclasses supply the abstract hooks, and updateRegistration drives onStart
 * and onStop from the size of the Set.
 */
package app.transform;

import android.content.Context;
import android.view.View;

import com.google.android.gms.common.internal.m0;

import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import loader.RequestCallback;

import tracking.ComponentScope;
import tracking.EventLog;
import tracking.TrackerRuntime;
import tracking.WorkerThread;

import transition.ViewOperation;

public abstract class AbstractTarget implements loader.LoaderFactory, ComponentScope, model.ValueModel {

    public final int kind;
    public Object value;

    /**
     * Kind 2 gets an empty deque sized for the 20-key cap that offerBounded keeps. Kind 4 gets a
     * Set that compares members by reference rather than equals. Every other kind leaves value
     * null.
     */
    public AbstractTarget(int i) {
        this.kind = i;
        switch (i) {
            case 2:
                {
                    // Loads TextUtil before the queue is created.
                    char[] chars = util.TextUtil.CHARS;
                    this.value = new ArrayDeque<>(20);
                    return;
                }
            case 4:
                this.value = Collections.newSetFromMap(new IdentityHashMap<>());
                return;
            default:
                return;
        }
    }

    /**
     * Stores obj without any check, so it must match the methods later called, such as a List for
     * isConstant or for kind 8 toString.
     */
    public AbstractTarget(Object obj, int i) { this.kind = i; this.value = obj; }

    @Override
    public EventLog getEventLog() { throw null; }
    @Override
    public WorkerThread getWorkerThread() { throw null; }
    @Override
    public time.TimeSource getTimeSource() { throw null; }
    @Override
    public Context getContext() { throw null; }
    @Override
    public config.Configuration getConfiguration() { throw null; }
    @Override
    public List getEntries() { return (List) this.value; }
    @Override
    public boolean isConstant() {
        // The list counts as constant when it is empty or holds one entry that is itself constant:
        // [] and [c] give true, while [c, d] gives false even if both entries are constant.
        List items = (List) this.value;
        if (!items.isEmpty() && !(items.size() == 1 && ((values.ValueEntry) items.get(0)).isConstant())) {
            return false;
        }
        return true;
    }
    public String getLabel() { return null; }
    public abstract json.JsonObjectWrapper getPayload();
    public abstract json.JsonObjectWrapper getDetails();
    public abstract void handleMessage(connection.ConnectionHolder connection);
    public abstract void onStart();
    public abstract void onStop();
    public abstract void validate(com.google.crypto.tink.shaded.protobuf.a_2 obj) throws InvalidAlgorithmParameterException;
    public abstract com.google.crypto.tink.shaded.protobuf.a_2 parseFrom(com.google.crypto.tink.shaded.protobuf.i_2 bytes) throws com.google.crypto.tink.shaded.protobuf.c0_2;
    public abstract com.google.crypto.tink.shaded.protobuf.a_2 wrapOutput(com.google.crypto.tink.shaded.protobuf.a_2 obj);

    /**
     * Turns the view into a state code and compares it with targetState. A null view gives 0, zero
     * alpha while VISIBLE gives 4, GONE gives 3, VISIBLE (0) gives 2 and INVISIBLE gives 4; any
     * other visibility is reported and returns false. Codes match when they are equal or when
     * neither is 2, so 3 against 4 matches but 2 against 4 does not.
     */
    public boolean isViewStateMatching() {
        ViewOperation target = (ViewOperation) this.value;
        View view = target.owner.view;
        int state = 0;
        if (view != null) {
            if (view.getAlpha() != 0.0f || view.getVisibility() != View.VISIBLE) {
                int visibility = view.getVisibility();
                if (visibility != View.GONE) {
                    if (visibility != 0) {
                        if (visibility != View.INVISIBLE) {
                            errors.ErrorReporter.report(helpers.ListUtils.concat(visibility, "Unknown visibility "));
                            return false;
                        } else {
                            state = 4;
                        }
                    } else {
                        state = 2;
                    }
                } else {
                    state = 3;
                }
            } else {
                state = 4;
            }
        }
        int expectedState = target.targetState;

        return state == expectedState || (state != 2 && expectedState != 2);
    }

    @Override
    public loader.Loader create(loader.LoaderRegistry registry) { return new loader.CallbackLoader((RequestCallback) this.value, 2); }

    public Map getExtras() { return Collections.emptyMap(); }

    /**
     * Once the deque holds 20 keys, further keys are dropped without error.
     */
    public void offerBounded(pool.PoolKey key) {
        ArrayDeque queue = (ArrayDeque) this.value;
        if (queue.size() < 20) {
            queue.offer(key);
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 8:
                // Prints a non-empty list as values=[a, b] and an empty list as an empty string.
                StringBuilder builder = new StringBuilder();
                List values = (List) this.value;
                if (!values.isEmpty()) {
                    builder.append("values=");
                    builder.append(Arrays.toString(values.toArray()));
                }
                return builder.toString();
            default:
                return super.toString();
        }
    }

    public void updateRegistration(Object obj, boolean isSupported) {
        Set set = (Set) this.value;
        // The size is read before the change. That way onStart fires only when the first object
        // joins an empty set, and onStop fires only when removing an actual member empties a set
        // of one. Adding an object already present, or removing one that is absent, fires nothing.
        int size = set.size();
        if (isSupported) {
            set.add(obj);
            if (size == 0) {
                onStart();
            }
        } else if (set.remove(obj) && size == 1) {
            onStop();
        }
    }

    public void shutdown() {
        TrackerRuntime runtime = (TrackerRuntime) this.value;
        WorkerThread workerThread = runtime.workerThread;
        // The worker thread goes through TrackerRuntime.checkComponent before it is shut down.
        TrackerRuntime.checkComponent(workerThread);
        workerThread.shutdown();
    }

    public AbstractTarget(TrackerRuntime obj) {
        this.kind = 7;
        m0.g(obj);
        this.value = obj;
    }

    public AbstractTarget(ViewOperation obj) {
        this.kind = 9;
        // The getClass call makes a null argument throw NullPointerException here, instead of at
        // the first later use of value.
        obj.getClass();
        this.value = obj;
    }
}

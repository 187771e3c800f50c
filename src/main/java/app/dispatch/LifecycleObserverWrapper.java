/*
 * Adapts several unrelated objects to lifecycle event callbacks through the single a(owner, event)
 * entry point, with kind choosing how target and delegate are cast and used. Kind 0 binds a pager
 * page holder once its adapter allows it, kind 1 drops pending handler work on destroy, kind 2
 * feeds an emoji observer and then chains to another observer, and kind 3 acts only on start. Any
 * other kind dispatches the event through the per-class handler lists held in delegate. The
 * constructors fix kind, so target and delegate must have the types that kind's case casts them
 * to.
 */
package app.dispatch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.l_2;
import androidx.lifecycle.r_2;
import androidx.lifecycle.s_2;
import androidx.lifecycle.t_2;
import androidx.lifecycle.v_2;

import app.dispatch5.TaggedDelegate;

import emoji.AsyncHandlers;
import emoji.EmojiLifecycleObserver;

import failures.UnhandledCaseError;

import reporting.ErrorReporter;

import startup.DeferredTask;

import java.util.HashMap;
import java.util.List;

public final class LifecycleObserverWrapper implements r_2
{
    // Selects which behaviour a() performs.
    public final int kind;
    /**
     * Its type depends on kind; see the casts in a().
     */
    public final Object target;
    public final Object delegate;

    public LifecycleObserverWrapper(PagerFragmentAdapter adapter, PageViewHolder holder) {
        kind = 0;
        delegate = adapter;
        target = holder;
    }

    /**
     * Used for kinds 1 and 3; any kind outside 0 to 3 lands in the final handler-list dispatch,
     * which needs delegate to be an a_2.
     */
    public LifecycleObserverWrapper(int kind, Object target, Object delegate) {
        this.kind = kind;
        this.target = target;
        this.delegate = delegate;
    }

    public LifecycleObserverWrapper(EmojiLifecycleObserver observer, r_2 next) {
        kind = 2;
        // getClass() throws NullPointerException for a null observer, so construction fails at
        // once.
        observer.getClass();
        target = observer;
        delegate = next;
    }

    public LifecycleObserverWrapper(s_2 observer) {
        kind = 4;
        target = observer;
        androidx.lifecycle.c_2 cache;
        cache = androidx.lifecycle.c_2.c;
        Class<?> observerClass = observer.getClass();
        // Looks up the per-class info for the observer's class in the shared cache's map, and asks
        // cache.a to build it only on a miss.
        androidx.lifecycle.a_2 info = (androidx.lifecycle.a_2)cache.a.get(observerClass);
        if (info == null) {
            info = cache.a(observerClass, null);
        }
        delegate = info;
    }

    @Override
    public final void a(t_2 owner, l_2 event) {
        switch (kind) {
            case 0: {
                PageViewHolder holder = (PageViewHolder) target;
                PagerFragmentAdapter adapter = (PagerFragmentAdapter) delegate;
                // While manager.Q() returns true the event is ignored. Otherwise the wrapper
                // passes itself to owner.x().f and binds the holder only when its item view is
                // attached to a window.
                if (!adapter.manager.Q()) {
                    owner.x().f(this);
                    if (((FrameLayout) holder.itemView).isAttachedToWindow()) {
                        adapter.bindHolder(holder);
                    }
                    return;
                } else {
                    return;
                }
            }
            case 1: {
                // Only ON_DESTROY matters: removing the queued TaskRunnable from the Handler keeps
                // it from running after the owner is destroyed; every other event is ignored.
                if (event == l_2.ON_DESTROY) {
                    ((Handler) target).removeCallbacks((TaskRunnable) delegate);
                    owner.x().f(this);
                    return;
                }
                return;
            }
            case 2: {
                EmojiLifecycleObserver observer = (EmojiLifecycleObserver) target;
                switch (event) {
                    case ON_CREATE: {
                        observer.getClass();
                        break;
                    }
                    case ON_START: {
                        observer.getClass();
                        break;
                    }
                    case ON_RESUME: {
                        // On resume a DeferredTask(2) is posted to the main thread 500 ms later,
                        // through AsyncHandlers.create on API 28 and up and a plain main-looper
                        // Handler below that; the observer is then passed to its lifecycle's f.
                        EmojiCompatInitializer initializer = observer.initializer;
                        (Build.VERSION.SDK_INT >= 28 ? AsyncHandlers.create(Looper.getMainLooper())
                                : new Handler(Looper.getMainLooper())).postDelayed(new DeferredTask(2), 500L);
                        observer.lifecycle.f(observer);
                        break;
                    }
                    case ON_PAUSE: {
                        observer.getClass();
                        break;
                    }
                    case ON_STOP: {
                        observer.getClass();
                        break;
                    }
                    case ON_DESTROY: {
                        observer.getClass();
                        break;
                    }
                    case ON_ANY: {
                        // ON_ANY is reported and returns early, so it is never forwarded to the
                        // chained observer.
                        ErrorReporter.report("ON_ANY must not been send by anybody");
                        return;
                    }
                    default: {
                        throw new UnhandledCaseError(10);
                    }
                }

                // Every other handled event reaches the chained observer when one was given; a
                // null next ends the chain here.
                r_2 next = (r_2) delegate;
                if(next != null) {
                    next.a(owner, event);
                }

                return;
            }
            case 3: {
                // Acts only on ON_START: passes itself to the target's f, then has the delegate
                // register auto-recreate; other events are ignored.
                if(event == l_2.ON_START) {
                    ((v_2) target).f(this);
                    ((TaggedDelegate)delegate).registerAutoRecreate();
                }

                return;
            }
        }

        // Kind 4 and any other unmatched kind reach here: handlers listed for the exact event run
        // first, then those listed under ON_ANY, each given the same owner, event and target.
        HashMap callbacks = (HashMap)((androidx.lifecycle.a_2)delegate).a;
        List handlers = (List)callbacks.get(event);
        Object wrapped = target;
        androidx.lifecycle.a_2.a(handlers, owner, event, wrapped);
        androidx.lifecycle.a_2.a(((List)callbacks.get(androidx.lifecycle.l_2.ON_ANY)), owner, event, wrapped);
    }
}

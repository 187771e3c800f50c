/*
 * Packs many small deferred jobs into one Runnable whose kind, fixed at construction, picks the
 * job and decides what target is cast to. The jobs span pager clean-up, scrollbar fading, staged
 * list-item animations, media browser updates, in-app message display, connection idling, and
 * channel, transport and stream housekeeping. Each run performs one job and returns; only the
 * default job reposts itself, every second, on the service's playback handler. Callers must pair
 * each kind with a target of the type its case expects, since a mismatch fails with
 * ClassCastException when run.
 */
package app.dispatch;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.coroutines.Preconditions;
import app.core.ViewRegistry;
import app.dispatch4.TaggedHandler;
import app.dispatch5.TaggedDelegate;
import app.dispatch6.BufferEntry;
import app.dispatch6.ChannelHelper;
import app.dispatch6.ChannelIdleTask;
import app.dispatch6.DelayedCall;
import app.dispatch6.ManagedChannel;
import app.dispatch6.ManagedTransport;
import app.dispatch6.PendingTransport;
import app.dispatch6.RequestTask;
import app.dispatch6.RetryableStream;
import app.dispatch6.SerializingTask;
import app.dispatch6.ShutdownCallback;
import app.dispatch6.StreamListener;
import app.dispatch6.StreamProgress;
import app.dispatch6.StreamReader;
import app.dispatch6.StreamTask;
import app.dispatch6.Subchannel;
import app.dispatch6.SubchannelRef;
import app.media.MediaUpdater;
import app.runtime.Defaults;
import app.runtime.Tracing;

import arraymap.KeyIterator;
import arraymap.KeySetView;

import calls.ChannelTask;

import com.bumptech.glide.o_2;
import com.google.android.gms.common.api.internal.b0_2;
import com.google.android.gms.common.api.internal.m0;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import common.MediaLink;

import connection.IdleConnection;

import drag.DragHelper;

import holders.ConnectionHolder;

import inappdisplay.MessageDisplay;
import inappdisplay.ShowMessageTask;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import me.obratix.obratix.auto.AutoMusicService;

import mediabrowser.ClientRecord;
import mediabrowser.MainHandler;

import mediasession.Browser;

import messagedisplay.AnimationEndListener;
import messagedisplay.DismissTouchListener;
import messagedisplay.DisplayLog;
import messagedisplay.LayoutConfig;
import messagedisplay.SlideAnimator;
import messagedisplay.WindowDismissTouchListener;
import messagedisplay.WindowHelper;

import messageviews.DismissableBinding;
import messageviews.MessageBinding;

import pairs.ValuePair;

import records.UserRecentBinding;

import recycler.AnimatorBase;
import recycler.ChangeEntry;
import recycler.ItemHolder;
import recycler.ListAnimator;
import recycler.MoveEntry;
import recycler.PendingAnimationRunner;
import recycler.RemoveAnimationListener;
import recycler.ScrollbarController;

import references.TrackedReference;

import results.ConnectionStatus;

import rpc.ChannelState;
import rpc.HeaderKey;
import rpc.MethodDescriptor;
import rpc.Status2;

import transport.TransportTask;

import tuples.TaskArgs;

public final class TaskRunnable implements Runnable
{
    // Selects which task run() performs.
    public final int kind;
    /**
     * The object the chosen job works on; for kind 6 it is the TaggedHandler, whose own target
     * holds the client.
     */
    public final Object target;

    /**
     * Kinds 6 and 7 reject a null argument up front, so a missing target fails at construction
     * rather than when the task runs.
     */
    public TaskRunnable(TaggedHandler handler) {
        kind = 6;
        Objects.requireNonNull(handler);
        target = handler;
    }

    public TaskRunnable(m0 manager) {
        kind = 7;
        Objects.requireNonNull(manager);
        target = manager;
    }

    public TaskRunnable(Object obj, int kind) {
        this.kind = kind;
        target = obj;
    }

    /**
     * Kind 18 only checks, when run, that the transport owner's channel has been shut down.
     */
    public TaskRunnable(PendingTransport transport, Status2 status) {
        kind = 18;
        target = transport;
    }

    @Override
    public final void run() {
        int i = 0;
        Object subject = target;
        switch (kind) {
            case 0: {
                PagerFragmentAdapter adapter = (PagerFragmentAdapter) subject;
                // The grace flag is cleared before cleanUp, so it already reads false while the
                // adapter cleans up.
                adapter.gracePeriod = false;
                adapter.cleanUp();
                return;
            }
            case 1: {
                ScrollbarController scrollbar = (ScrollbarController) subject;
                ValueAnimator valueAnimator = scrollbar.animator;
                // The cases fall through: state 1 first cancels the running animator, then shares
                // state 2's path, which fades from the current value to 0 over 500 ms and marks
                // state 3; a bar at 0.6 in state 1 is stopped and animated from 0.6 to 0. Other
                // states are left alone. The animated value must be a Float for the cast.
                switch (scrollbar.animationState) {
                    case 1: {
                        valueAnimator.cancel();
                    }
                    case 2: {
                        scrollbar.animationState = 3;
                        valueAnimator.setFloatValues(new float[]{((float)valueAnimator.getAnimatedValue()), 0f});
                        valueAnimator.setDuration(500);
                        valueAnimator.start();
                    }
                    default: {
                        return;
                    }
                }
            }
            case 2: {
                RecyclerView recyclerView = (RecyclerView) subject;
                AnimatorBase itemAnimator = recyclerView.a0;
                if(itemAnimator != null) {
                    ListAnimator animations = (ListAnimator) itemAnimator;
                    long removeDuration = animations.removeDuration;
                    ArrayList removals = animations.pendingRemovals;
                    boolean removalsEmpty = removals.isEmpty();
                    ArrayList moves = animations.pendingMoves;
                    boolean movesEmpty = moves.isEmpty();
                    ArrayList changes = animations.pendingChanges;
                    boolean changesEmpty = changes.isEmpty();
                    ArrayList additions = animations.pendingAdditions;
                    boolean additionsEmpty = additions.isEmpty();
                    // Nothing is started unless at least one of the four pending lists has
                    // entries.
                    if(!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        Iterator removalIterator = removals.iterator();
                        while(true) {
                            if(!removalIterator.hasNext()) {
                                break;
                            }

                            ItemHolder holder = (ItemHolder) removalIterator.next();
                            View itemView = holder.itemView;
                            ViewPropertyAnimator animator = itemView.animate();
                            // Removals begin at once: each holder is tracked as running and its
                            // view fades to alpha 0 over removeDuration, with
                            // RemoveAnimationListener handling the end.
                            animations.runningRemovals.add(holder);
                            animator.setDuration(removeDuration).alpha(0f).setListener(new RemoveAnimationListener(animations, holder, animator, itemView)).start();
                        }

                        removals.clear();
                        // Each batch is copied into its own list, recorded in the animator's batch
                        // list, and the pending list is cleared, so items queued later are not
                        // mixed into a batch already scheduled.
                        if(!movesEmpty) {
                            ArrayList moveList = new ArrayList();
                            moveList.addAll(moves);
                            animations.movesList.add(moveList);
                            moves.clear();
                            PendingAnimationRunner moveRunner = new PendingAnimationRunner(animations, moveList, 0);
                            // Moves and changes wait removeDuration when removals ran, so they
                            // start after items have faded; otherwise they start now. The first
                            // entry always exists here because the batch was non-empty.
                            if(!removalsEmpty) {
                                View view = ((MoveEntry)moveList.get(0)).holder.itemView;
                                WeakHashMap animatorMap = ViewRegistry.viewMap;
                                view.postOnAnimationDelayed(((Runnable)moveRunner), removeDuration);
                            }
                            else {
                                moveRunner.run();
                            }
                        }

                        if(!changesEmpty) {
                            ArrayList changeList = new ArrayList();
                            changeList.addAll(changes);
                            animations.changesList.add(changeList);
                            changes.clear();
                            PendingAnimationRunner changeRunner = new PendingAnimationRunner(animations, changeList, 1);
                            if(!removalsEmpty) {
                                View view = ((ChangeEntry)changeList.get(0)).holder.itemView;
                                WeakHashMap animatorMap = ViewRegistry.viewMap;
                                view.postOnAnimationDelayed(((Runnable)changeRunner), removeDuration);
                            }
                            else {
                                changeRunner.run();
                            }
                        }

                        if(!additionsEmpty) {
                            ArrayList additionList = new ArrayList();
                            additionList.addAll(additions);
                            animations.additionsList.add(additionList);
                            additions.clear();
                            PendingAnimationRunner additionRunner = new PendingAnimationRunner(animations, additionList, 2);
                            // Additions wait for everything before them: removeDuration if
                            // removals ran, plus the longer of the move and change durations that
                            // apply. For example, removals at 120 ms and moves at 250 ms with no
                            // changes give 120 + max(250, 0) = 370 ms.
                            if((removalsEmpty) && (movesEmpty) && (changesEmpty)) {
                                additionRunner.run();
                            }
                            else {
                                long removalDelay = removalsEmpty ? 0 : removeDuration;
                                long moveDelay = movesEmpty ? 0 : animations.moveDuration;
                                long changeDelay = changesEmpty ? 0 : animations.changeDuration;
                                long laterDelay = Math.max(moveDelay, changeDelay);
                                long totalDelay = removalDelay + laterDelay;
                                View view = ((ItemHolder)additionList.get(0)).itemView;
                                WeakHashMap animatorMap = ViewRegistry.viewMap;
                                view.postOnAnimationDelayed(((Runnable)additionRunner), totalDelay);
                            }
                        }
                    }
                }

                recyclerView.y0 = false;
                return;
            }
            case 3: {
                ((StaggeredGridLayoutManager) subject).K0();
                return;
            }
            case 4: {
                o_2 request = (o_2) subject;
                request.c.j(request);
                return;
            }
            case 5: {
                ((b0_2) subject).c();
                return;
            }
            case 6: {
                b0_2 client = (b0_2)((TaggedHandler) subject).target;
                // The disconnect message is built from the runtime class name of client.b, so a
                // class named x.Y gives "x.Y disconnecting because it was signed out."
                String name = client.b.getClass().getName();
                client.b.disconnect(name.concat(" disconnecting because it was signed out."));
                return;
            }
            case 7: {
                ConnectionStatus status = new ConnectionStatus(4, null, null);
                ((m0)subject).m.e(status);
                return;
            }
            case 8: {
                MediaLink link = (MediaLink) subject;
                ((MediaUpdater)link.controller).update(link.state(), true, false);
                return;
            }
            case 9: {
                ClientRecord record = (ClientRecord) subject;
                // Drops the client's connection entry, keyed by the IBinder behind its callback
                // Messenger.
                record.service.connections.remove(((Messenger) record.callbacks.messenger).getBinder());
                return;
            }
            case 10: {
                Browser browser = (Browser)subject;
                MainHandler service = (MainHandler)browser.service;
                MainHandler handler = (MainHandler)browser.service;
                // Walks every connected client and reloads each subscription to the recently
                // played root whose requested range is non-empty; the loop returns once the keys
                // run out.
                Iterator keys = ((KeySetView) service.connections.keySet()).iterator();
                while(true) {
                    KeyIterator keyIterator = (KeyIterator)keys;
                    if(!keyIterator.hasNext()) {
                        return;
                    }

                    IBinder binder = (IBinder) keyIterator.next();
                    ClientRecord record = (ClientRecord)handler.connections.get(binder);
                    List pairs = (List)record.subscriptions.get("recently_played_root_id");
                    if(pairs != null) {
                        for (ValuePair pair : (List<ValuePair>) pairs) {
                            BaseBundle options = (Bundle) pair.second;
                            int page = options == null ? -1 : options.getInt("android.media.browse.extra.PAGE", -1);
                            int pageSize = options == null ? -1 : options.getInt("android.media.browse.extra.PAGE_SIZE", -1);
                            int fromIndex;
                            int toIndex;
                            // The range comes from the page and page-size extras only when both
                            // are present; otherwise the whole list from 0 to Integer.MAX_VALUE is
                            // used. Page 2 with size 10 gives 20 to 29, while page 0 with size 0
                            // gives toIndex -1, which skips the reload.
                            if(page != -1 && pageSize != -1) {
                                fromIndex = page * pageSize;
                                toIndex = pageSize + fromIndex - 1;
                            }
                            else {
                                fromIndex = 0;
                                toIndex = Integer.MAX_VALUE;
                            }

                            if(Integer.MAX_VALUE >= fromIndex && toIndex >= 0) {
                                handler.loadChildren("recently_played_root_id", record, (Bundle) pair.second);
                            }
                        }
                    }
                }
            }
            case 11: {
                ShowMessageTask task = (ShowMessageTask) subject;
                MessageDisplay display = task.display;
                WindowHelper windowHelper = display.windowHelper;
                MessageBinding binding = task.binding;
                Activity activity = task.activity;
                MessageBinding current = windowHelper.current;
                // Only one message can be on screen: if the current binding's root view is
                // showing, the new one is refused with a warning.
                if(current == null ? false : current.rootView().isShown()) {
                    DisplayLog.warn("Fiam already active. Cannot show new Fiam.");
                }
                else if(!activity.isFinishing() && !activity.isDestroyed()) {
                    LayoutConfig config = binding.config();
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(config.width.intValue(), config.height.intValue(), 1003, config.flags
                            .intValue(), -3);
                    Rect rect = WindowHelper.visibleFrame(activity);
                    // When every bit of 0x30 is set in the gravity, the window is moved down to
                    // the top of the activity's visible frame.
                    if((config.gravity.intValue() & 0x30) == 0x30) {
                        params.y = rect.top;
                    }

                    params.dimAmount = 0.3f;
                    params.gravity = config.gravity.intValue();
                    params.windowAnimations = 0;
                    WindowManager windowManager = (WindowManager)activity.getSystemService("window");
                    windowManager.addView(binding.rootView(), params);
                    WindowHelper.visibleFrame(activity);
                    DisplayLog.debug();
                    DisplayLog.debug();
                    // Only dismissable bindings get a touch listener; a width of -1 uses the plain
                    // listener, any other width the window-aware one that also receives the layout
                    // params, window manager and binding.
                    if(binding instanceof DismissableBinding) {
                        DispatchCallback callback = new DispatchCallback(binding, 11);
                        DismissTouchListener listener = config.width.intValue() == -1 ? new DismissTouchListener(binding.dismissView(), callback)
                                : new WindowDismissTouchListener(binding.dismissView(), callback, params, windowManager, binding);
                        binding.dismissView().setOnTouchListener(listener);
                    }

                    // Recorded only after the view is added, so the one-at-a-time check above sees
                    // it on the next run.
                    windowHelper.current = binding;
                }
                else {
                    DisplayLog.warn("Activity is finishing or does not have valid window token. Cannot show FIAM.");
                }

                // The slide setup follows all three branches. The view becomes transparent, is
                // measured with -2 for both specs, and is moved up by its own height over 1 ms, so
                // a 120 px view ends at translationY -120, with AnimationEndListener taking over
                // at the end.
                if(binding.config().animate) {
                    SlideAnimator slideAnimator = display.animator;
                    Application app = display.application;
                    View view = binding.rootView();
                    slideAnimator.getClass();
                    view.setAlpha(0.0f);
                    view.measure(-2, -2);
                    Point point = new Point(0, view.getMeasuredHeight() * -1);
                    view.animate().translationX((float) point.x)
                            .translationY((float) point.y)
                            .setDuration(1L)
                            .setListener(new AnimationEndListener(0, view, app));
                }
                return;
            }
            case 12: {
                int scrollFlag = DiscreteScrollView.b1;
                ((DiscreteScrollView) subject).u0();
                return;
            }
            case 13: {
                ConnectionHolder holder = (ConnectionHolder) subject;
                // Blocks on the reference queue and releases each reference as it is enqueued;
                // only an interrupt ends the loop, and the interrupt flag is set again so code
                // higher on this thread still sees it.
                while(true) {
                    try {
                        holder.release((TrackedReference)((ReferenceQueue) holder.queue).remove());
                        continue;
                    }
                    catch(InterruptedException interrupted) {
                    }

                    Thread.currentThread().interrupt();
                    return;
                }
            }
            case 14: {
                IdleConnection connection = (IdleConnection) subject;
                connection.idleTask = null;
                long now = System.currentTimeMillis();
                // A connection is closed only when it is idle and more than 60,000 ms have passed
                // since lastActivity; otherwise the check is scheduled again. With lastActivity at
                // 1,000,000, a run at 1,050,000 reschedules and one at 1,060,001 interrupts with
                // "connection_idle".
                if((!connection.isIdle()) || (now <= connection.lastActivity + 60000)) {
                    connection.scheduleCheck();
                    return;
                }

                connection.interrupt("connection_idle");
                return;
            }
            case 15: {
                ((DragHelper)subject).setDragState(0);
                return;
            }
            case 16: {
                RequestTask task = (RequestTask) subject;
                try {
                    // Delivery runs inside a tracing scope. An open reader gets two more pending
                    // deliveries and delivers; an error inside is rethrown with any failure from
                    // the closing step added as suppressed, and the outer catch hands every
                    // Throwable to the task's fail.
                    Tracing.enter();
                    Defaults scope;
                    try {
                        scope = Tracing.instance;
                        scope.getClass();
                        StreamReader reader = task.reader;
                        if(!reader.isClosed()) {
                            reader.pendingDeliveries += 2L;
                            reader.deliver();
                        }
                    }
                    catch(Throwable error) {
                        try {
                            Tracing.instance.getClass();
                        }
                        catch(Throwable suppressed) {
                            error.addSuppressed(suppressed);
                        }
                        throw error;
                    }
                    scope.getClass();
                }
                catch(Throwable error) {
                    ((TransportTask) task).fail(error);
                }
                return;
            }
            case 17: {
                ((DelayedCall) subject).listener.flush();
                return;
            }
            case 18: {
                PendingTransport transport = (PendingTransport) subject;
                // Fails with "Channel must have been shut down" unless the owning channel's
                // shutdown flag is already set.
                Preconditions.checkState("Channel must have been shut down", ((ManagedChannel) transport.owner.channel).shutdown.get());
                return;
            }
            case 19: {
                ((ShutdownCallback) subject).delegate.onShutdown();
                return;
            }
            case 20: {
                Subchannel subchannel = (Subchannel) ((ChannelTask) subject).firstArg;
                ManagedTransport pending = subchannel.pending;
                // Both references are cleared before the old pending transport is shut down with
                // UNAVAILABLE, so the subchannel no longer points at it during the shutdown.
                // pending must be non-null here.
                subchannel.current = null;
                subchannel.pending = null;
                pending.shutdown(Status2.UNAVAILABLE.withDescription("InternalSubchannel closed transport due to address change"));
                return;
            }
            case 21: {
                ManagedChannel channel = (ManagedChannel) subject;
                // Without a balancer the channel is left alone. Otherwise it drops its resolver
                // and picker, logs and enters IDLE, then leaves IDLE at once if the tracker still
                // lists the subchannel holder or the pending transport as in use; one match is
                // enough.
                if (channel.balancer == null) {
                    return;
                }
                channel.shutdownResolver(true);
                Object[] inUseObjects = new Object[2];
                PendingTransport pendingTransport = channel.pendingTransport;
                pendingTransport.setPicker(null);
                channel.channelLogger.log(2, "Entering IDLE state");
                channel.stateManager.setState(ChannelState.IDLE);
                tracking.UsageTracker tracker = channel.inUseTracker;
                inUseObjects[0] = channel.subchannelHolder;
                inUseObjects[1] = pendingTransport;
                tracker.getClass();
                for (; i < 2; i++) {
                    Object candidate = inUseObjects[i];
                    if (((Set) tracker.inUse).contains(candidate)) {
                        channel.exitIdle();
                        return;
                    }
                }

                return;
            }
            case 22: {
                ManagedChannel channel = ((ChannelIdleTask) subject).channel;
                // The sync context is drained before any connection request, so queued work runs
                // first; the request is made only if idle was requested.
                channel.syncContext.drain();
                if(channel.idleRequested) {
                    channel.balancerHelper.requestConnection();
                }

                return;
            }
            case 23: {
                ((ChannelHelper) subject).owner.refresh();
                return;
            }
            case 24: {
                Subchannel subchannel = ((SubchannelRef) subject).subchannel;
                Status2 status = ManagedChannel.SHUTDOWN_STATUS;
                // The shutdown is not done here: a ChannelTask of kind 27 carrying SHUTDOWN_STATUS
                // is queued on the subchannel's executor.
                subchannel.executor.execute(new ChannelTask(27, subchannel, status));
                return;
            }
            case 25: {
                RetryableStream stream = (RetryableStream) ((StreamTask) subject).stream;
                // The stream is marked closed before the listener hears the stored status,
                // progress and descriptor, so a later kind 26 run on the same stream skips
                // onReady.
                stream.closed = true;
                StreamListener listener = stream.listener;
                UserRecentBinding closeInfo = stream.closeInfo;
                listener.closed(((Status2) closeInfo.status), ((StreamProgress) closeInfo.progress), ((MethodDescriptor) closeInfo.descriptor));
                return;
            }
            case 26: {
                RetryableStream stream = (RetryableStream)subject;
                if(stream.closed) {
                    return;
                }

                stream.listener.onReady();
                return;
            }
            case 27: {
                TaskArgs args = (TaskArgs) subject;
                RetryableStream stream = (RetryableStream)((TaggedDelegate)args.holder).secondary;
                BufferEntry entry = (BufferEntry)args.entry;
                HeaderKey headerKey = RetryableStream.HEADER_KEY;
                // Applies the buffered entry to the stream kept in the holder's secondary field.
                stream.apply(entry);
                return;
            }
            case 28: {
                ((SerializingTask) subject).runNext();
                return;
            }
            default: {
                // Refreshes the playback state with -1, then posts this same task to run again
                // 1000 ms later, so it repeats every second until it is removed from
                // playbackHandler.
                AutoMusicService service = (AutoMusicService)subject;
                int initFlag = AutoMusicService.INIT_FLAG;
                service.updatePlaybackState(-1L);
                service.playbackHandler.postDelayed(this, 1000L);
            }
        }
    }
}

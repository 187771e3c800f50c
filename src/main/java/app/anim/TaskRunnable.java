/*
 * Carries an opcode and two untyped arguments, and when run casts those arguments to the types
 * that opcode expects and performs one small action. The actions include delivering a
 * token-exchange result to a login activity, handing a loader's result to live data, and bridging
 * a future into a coroutine continuation. Others forward a media session token, stop an activity
 * through reflection, parse socket frames, relay call and stream events to listeners, resolve a
 * host name, update or shut down a subchannel, or queue a call. The caller must pair each opcode
 * with arguments of matching types, or run fails with a ClassCastException. Opcode 25 posts
 * follow-up tasks that receive this runnable itself, so its results travel back through the sync
 * context instead of being returned.
 */
package app.anim;

import android.app.Application;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.work.impl.model.WorkSpec;

import app.auth.ui.AuthTabsBinder;

import com.spotify.sdk.android.auth.LoginActivity;

import socket.PendingAction;
import socket.SocketConnection;

import app.runnables.DispatchTask;

import rpc.AddressGroup;
import rpc.Attributes;
import rpc.CallInfo;
import rpc.CallStatus;
import rpc.ConnectionState;
import rpc.Metadata;
import rpc.ProxiedAddress;
import rpc.FlowControlWindow;
import rpc.ResolutionResult;
import rpc.ResolvedAddresses;
import rpc.StreamEvent;
import rpc.StreamState;
import rpc.SyncContext;

import channel.CallListenerBridge;
import channel.ClientListener;
import channel.ChannelCore;
import channel.ChannelImpl;
import channel.ConnectionTransport;
import channel.DnsResolver;
import channel.ManagedTransport;
import channel.PendingCall;
import channel.ResolverTask;
import channel.StreamController;
import channel.StreamListenerBridge;
import channel.Subchannel;
import channel.SubchannelTask;
import channel.TransportListenerBridge;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.ResultKt;
import kotlinx.coroutines.CancellableContinuation;

import handlers.EventHandler;

import events.Event;

import loading.LoadTask;

import loader.TaskLoader;

import scheduling.ScheduleTask;

import media.BrowserServiceImpl;

import browser.FrameworkBrowserService;

import recreate.RecreationCallbacks;
import recreate.Recreator;

import handles.Handle;

import websocket.WebSocketException;

import retry.RetryScheduler;

import proto.ProtoMessage;

import state.StateUpdate;

import streams.MessageProducer;

import addressing.AddressIndex;

import tasks.IndexedTask;

import app.coroutines.Preconditions;

/**
 * Runs one of several small tasks, chosen by the opcode, on its two arguments.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; values 0 to 28 have their own case, and every other value,
     * including negatives, falls through to the default branch that queues or reprocesses a call.
     */
    public final int opcode;
    /**
     * Typed only by the opcode that reads it: for most opcodes it is the receiver or owner object,
     * while opcode 7 uses it as the cause and opcode 10 as the activity token.
     */
    public final Object firstArg;
    public final Object secondArg;

    public TaskRunnable(int opcode, Object firstArg, Object secondArg) {
        this.opcode = opcode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    // Same as the three-argument form, but takes the arguments in reverse order.
    public TaskRunnable(int opcode, Object secondArg, Object firstArg, boolean reversed) {
        this.opcode = opcode;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
    }

    /**
     * Fixes the opcode at 25 so run performs DNS resolution for the resolver. The listener is
     * null-checked here, so a missing listener fails at construction rather than later on the
     * resolver thread.
     */
    public TaskRunnable(DnsResolver resolver, FlowControlWindow savedListener) {
        this.opcode = 25;
        this.firstArg = resolver;
        Preconditions.checkNotNull(savedListener, "savedListener");
        this.secondArg = savedListener;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0: {
                // Builds a success or failure response from the exchange result and always hands
                // it to the activity's auth client.
                TokenExchangeResult result = (TokenExchangeResult) this.secondArg;
                String errorDescription = result.errorDescription;
                boolean success = result.success;
                TokenExchangeCallback callback = (TokenExchangeCallback) this.firstArg;
                ResponseBuilder builder = (ResponseBuilder) callback.responseBuilder;
                if (success) {
                    builder.type = 2;
                    builder.accessToken = result.accessToken;
                    builder.refreshToken = result.refreshToken;
                    builder.expiresIn = result.expiresIn;
                } else {
                    // The error text joins the error and its description with a colon when a
                    // description exists. For example, error "bad" with description "expired"
                    // gives "bad: expired", while a null description leaves just "bad".
                    builder.type = 3;
                    String error = new StringBuilder().append(result.error)
                            .append(errorDescription != null ? ": " + errorDescription : "").toString();
                    builder.error = error;
                    Log.e("com.spotify.sdk.android.auth.LoginActivity",
                            "PKCE token exchange failed: ".concat(error));
                }
                LoginActivity activity = (LoginActivity) callback.activity;
                AuthTabsBinder binder = activity.authClient;
                // The activity is set as the binder's adapter before delivery, so the response is
                // routed back to this activity.
                binder.adapter = activity;
                binder.deliverResponse(builder.build());
                return;
            }
            case 1: {
                // Covers the exchange failing with an exception: the response is always an error
                // whose text carries the exception's message.
                TokenExchangeCallback callback = (TokenExchangeCallback) this.firstArg;
                ResponseBuilder builder = (ResponseBuilder) callback.responseBuilder;
                builder.type = 3;
                builder.error = "Token exchange failed: " + ((Exception) this.secondArg).getMessage();
                LoginActivity activity = (LoginActivity) callback.activity;
                AuthTabsBinder binder = activity.authClient;
                binder.adapter = activity;
                binder.deliverResponse(builder.build());
                return;
            }
            case 2:
                ((EventHandler) this.firstArg).handle((Event) this.secondArg);
                return;
            case 3: {
                // Finishes a background load. The result reaches the loader only if the task was
                // not cancelled, is still the loader's current task, and the loader is not
                // abandoned.
                LoadTask task = (LoadTask) this.firstArg;
                Object data = this.secondArg;
                boolean cancelled = task.cancelled.get();
                TaskLoader loader = task.loader;
                if (cancelled) {
                    // A cancelled task that the loader was waiting on as its cancelling task
                    // releases that slot and lets any queued task start. A cancelled task that was
                    // never the cancelling task is dropped silently.
                    if (loader.cancellingTask == task) {
                        SystemClock.uptimeMillis();
                        loader.cancellingTask = null;
                        loader.executePendingTask();
                    }
                } else if (loader.task != task) {
                    // A task that was replaced by a newer one gets the same release treatment as a
                    // cancelled one, and its data is never delivered.
                    if (loader.cancellingTask == task) {
                        SystemClock.uptimeMillis();
                        loader.cancellingTask = null;
                        loader.executePendingTask();
                    }
                } else if (!loader.abandoned) {
                    SystemClock.uptimeMillis();
                    // The task slot is cleared before publishing, so observers of the result see a
                    // loader with no running task.
                    loader.task = null;
                    MutableLiveData<Object> resultHolder = loader.resultHolder;
                    if (resultHolder != null) {
                        // setValue is called only on the main looper, and postValue from any other thread.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            resultHolder.setValue(data);
                        } else {
                            resultHolder.postValue(data);
                        }
                    }
                }
                // Marks the task finished on every path, whether its data was delivered, dropped
                // or ignored.
                task.status = 3;
                return;
            }
            case 4: {
                // Completes a coroutine from a finished future: cancellation of the future cancels
                // the continuation, success resumes it with the value, and an execution failure
                // resumes it with the underlying cause.
                Future<?> future = (Future<?>) this.secondArg;
                CancellableContinuation<Object> continuation = (CancellableContinuation<Object>) this.firstArg;
                if (future.isCancelled()) {
                    continuation.cancel(null);
                    return;
                }
                Object value = null;
                ExecutionException failure = null;
                boolean interrupted = false;
                // Waits for the result without giving up on interrupts, restoring the flag afterwards.
                try {
                    while (true) {
                        try {
                            value = future.get();
                            break;
                        } catch (InterruptedException e) {
                            interrupted = true;
                        }
                    }
                } catch (ExecutionException e) {
                    failure = e;
                } finally {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (failure == null) {
                    continuation.resumeWith(value);
                    return;
                }
                // The failure is unwrapped so the continuation sees the task's own exception
                // rather than the ExecutionException wrapper.
                Throwable cause = failure.getCause();
                cause.getClass();
                continuation.resumeWith(ResultKt.createFailure(cause));
                return;
            }
            case 5: {
                androidx.work.Logger logProvider = androidx.work.Logger.get();
                int logTag = ScheduleTask.logTag;
                // The scheduler takes an array, so the single work spec is wrapped in a
                // one-element array.
                WorkSpec[] items = {(WorkSpec) this.secondArg};
                logProvider.getClass();
                ((ScheduleTask) this.firstArg).scheduler.schedule(items);
                return;
            }
            case 6: {
                BrowserServiceImpl serviceImpl = (BrowserServiceImpl) this.firstArg;
                MediaSessionCompat.Token token = (MediaSessionCompat.Token) this.secondArg;
                // Root bundles handed out before the session token was known receive the session's
                // extra binder now. The pending list is cleared even when there is no extra
                // binder, so each bundle is handled at most once.
                ArrayList rootExtras = (ArrayList) serviceImpl.rootExtrasList;
                if (!rootExtras.isEmpty()) {
                    IInterface extraBinder = token.getExtraBinder();
                    if (extraBinder != null) {
                        for (Bundle bundle : (ArrayList<Bundle>) rootExtras) {
                            bundle.putBinder("extra_session_binder", extraBinder.asBinder());
                        }
                    }
                    rootExtras.clear();
                }
                ((FrameworkBrowserService) serviceImpl.frameworkService).setSessionToken((MediaSession.Token) token.getToken());
                return;
            }
            case 7:
                // Rethrows on whatever thread runs this task, using the second argument as the
                // message and the first as the cause.
                throw new RuntimeException((String) this.secondArg, (Throwable) this.firstArg);
            case 8:
                ((RecreationCallbacks) this.secondArg).recreatingActivity = this.firstArg;
                return;
            case 9:
                ((Application) this.secondArg).unregisterActivityLifecycleCallbacks((RecreationCallbacks) this.firstArg);
                return;
            case 10: {
                Object token = this.firstArg;
                Object activityThread = this.secondArg;
                try {
                    // Prefers the three-parameter stop method when it was found and otherwise
                    // calls the two-parameter form. Both are invoked with false as the second
                    // argument.
                    Method performStop = Recreator.performStopActivity3Params;
                    if (performStop != null) {
                        performStop.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        Recreator.performStopActivity2Params.invoke(activityThread, token, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Subclasses, null messages and every other throwable are logged and
                    // swallowed, so the caller continues.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable);
                }
                return;
            }
            case 11: {
                // Handles one incoming text message on a socket connection and ignores it entirely
                // once the connection is closed.
                SocketConnection connection = (SocketConnection) ((Handle) this.firstArg).owner;
                String message = (String) this.secondArg;
                if (!connection.closed) {
                    // Any received message counts as activity, so the keep-alive timer restarts
                    // before parsing.
                    connection.resetKeepAlive();
                    // While a frame reader exists the message is appended as frame data. Only when
                    // no reader exists is the message first checked for a frame count.
                    if (connection.frameReader != null) {
                        connection.appendFrame(message);
                    } else {
                        String remaining = null;
                        extractFrameCount: {
                            // A message of up to six characters that parses as an integer is a
                            // frame count and is not itself appended. For example "3" announces
                            // three frames, while "0" or "-5" parse but announce nothing.
                            if (message.length() <= 6) {
                                try {
                                    int frameCount = Integer.parseInt(message);
                                    if (frameCount > 0) {
                                        connection.handleNewFrameCount(frameCount);
                                    }
                                    break extractFrameCount;
                                } catch (NumberFormatException e) {
                                    // Not a frame count, so the message is a single frame.
                                }
                            }
                            // Reached for longer messages or ones that are not numbers. For
                            // example "hello" counts as one frame and is then appended as that
                            // frame. A seven-digit numeric message such as "1234567" also lands
                            // here and is treated as data.
                            connection.handleNewFrameCount(1);
                            remaining = message;
                        }
                        if (remaining != null) {
                            connection.appendFrame(remaining);
                        }
                    }
                }
                return;
            }
            case 12: {
                SocketConnection connection = (SocketConnection) ((Handle) this.firstArg).owner;
                Throwable error = (WebSocketException) this.secondArg;
                // An EOF cause is logged without the exception attached, while any other error is
                // logged with it. Both paths then close the connection.
                if (error.getCause() != null && error.getCause() instanceof EOFException) {
                    connection.logger.debug("WebSocket reached EOF.", null);
                } else {
                    connection.logger.debug("WebSocket error.", error);
                }
                SocketConnection.onClosed(connection);
                return;
            }
            case 13:
                ((RetryScheduler) this.firstArg).scheduledRetry = null;
                ((PendingAction) this.secondArg).run();
                return;
            case 14: {
                ClientListener listener = ((PendingCall) this.firstArg).listener;
                CallStatus status = (CallStatus) this.secondArg;
                // Unpacks the status so the listener receives its code and description as separate
                // values.
                listener.onClose(status.code, status.description);
                return;
            }
            case 15:
                ((PendingCall) this.firstArg).listener.onMessage((ProtoMessage) this.secondArg);
                return;
            case 16:
                ((CallListenerBridge) this.firstArg).listener.onHeaders((Metadata) this.secondArg);
                return;
            case 17:
                ((CallListenerBridge) this.firstArg).listener.onMessage(this.secondArg);
                return;
            case 18:
                ((StreamListenerBridge) this.firstArg).delegate.handleCallInfo((CallInfo) this.secondArg);
                return;
            case 19:
                ((StreamListenerBridge) this.firstArg).delegate.handleStreamEvent((StreamEvent) this.secondArg);
                return;
            case 20:
                ((StreamListenerBridge) this.firstArg).delegate.handleStreamState((StreamState) this.secondArg);
                return;
            case 21:
                ((StreamListenerBridge) this.firstArg).delegate.handleStateUpdate((StateUpdate) this.secondArg);
                return;
            case 22:
                ((StreamListenerBridge) this.firstArg).delegate.handleStatus((CallStatus) this.secondArg);
                return;
            case 23:
                ((TransportListenerBridge) this.firstArg).delegate.messagesAvailable((MessageProducer) this.secondArg);
                return;
            case 24:
                ((TransportListenerBridge) this.firstArg).delegate.headersRead((Metadata) this.secondArg);
                return;
            case 25: {
                // Runs one DNS resolution attempt and reports the outcome through the resolver's
                // sync context as DispatchTask opcode 23 with addresses, 22 with an error result,
                // or 24 with an IOException, always followed by a ResolverTask.
                DnsResolver resolver = (DnsResolver) this.firstArg;
                String host = resolver.host;
                SyncContext syncContext = resolver.syncContext;
                Logger logger = DnsResolver.logger;
                Level level = Level.FINER;
                if (logger.isLoggable(level)) {
                    logger.finer("Attempting DNS resolution of " + host);
                }
                ResolutionResult result = null;
                try {
                    // The address is left unresolved because it is only used to ask the proxy
                    // detector whether this host and port should go through a proxy.
                    InetSocketAddress address = InetSocketAddress.createUnresolved(host, resolver.port);
                    ProxiedAddress proxiedAddress = resolver.proxyDetector.proxyFor(address);
                    AddressGroup proxyGroup;
                    if (proxiedAddress != null) {
                        proxyGroup = new AddressGroup(proxiedAddress);
                    } else {
                        proxyGroup = null;
                    }
                    ResolutionResult builder = ResolutionResult.newBuilder();
                    if (proxyGroup != null) {
                        if (logger.isLoggable(level)) {
                            logger.finer("Using proxy address " + proxyGroup);
                        }
                        // With a proxy, the only address is the proxy group, and the host is never
                        // resolved locally.
                        List list = Collections.singletonList(proxyGroup);
                        builder.addresses = new ResolvedAddresses(null, list);
                    } else {
                        result = resolver.resolveAll();
                        // A non-null status ends the attempt: task 22 gets the whole result and no
                        // addresses are built.
                        if (result.status != null) {
                            syncContext.execute(new DispatchTask(22, this, result));
                            return;
                        }
                        List addressGroups = (List) result.addresses;
                        // Missing addresses or attributes leave the builder's fields as they were,
                        // so the dispatched builder can lack either.
                        if (addressGroups != null) {
                            builder.addresses = new ResolvedAddresses(null, addressGroups);
                        }
                        Attributes attributes = (Attributes) result.attributes;
                        if (attributes != null) {
                            builder.attributes = attributes;
                        }
                    }
                    syncContext.execute(new DispatchTask(23, this, builder));
                } catch (IOException e) {
                    // An IOException from proxy detection or resolution goes out as opcode 24. The
                    // finally block still runs, and because result is only set by resolveAll it
                    // reports false in that case.
                    syncContext.execute(new DispatchTask(24, this, e));
                } finally {
                    // Always report completion; only a resolved result without an error counts as success.
                    boolean succeeded = result != null && result.status == null;
                    // This runs after the early return for an error status too. On the proxy path
                    // result stays null, so that attempt is reported with false even though
                    // addresses were dispatched.
                    syncContext.execute(new ResolverTask(0, this, succeeded));
                }
                return;
            }
            case 26: {
                Subchannel subchannel = (Subchannel) this.firstArg;
                AddressIndex currentIndex = subchannel.addressIndex;
                // The address currently in use is captured before the groups are replaced, so it
                // can be looked up again in the new list.
                SocketAddress previousAddress = (SocketAddress) ((AddressGroup) ((List) currentIndex.groups)
                        .get(currentIndex.groupIndex)).addresses.get(currentIndex.addressInGroup);
                AddressIndex updatedIndex = subchannel.addressIndex;
                // The index and the subchannel both take the new group list, and the reset points
                // the index back at its start.
                updatedIndex.groups = (List) this.secondArg;
                updatedIndex.reset();
                subchannel.addressGroups = (List) this.secondArg;
                ConnectionState currentState = subchannel.state.state;
                ConnectionState ready = ConnectionState.READY;
                ManagedTransport savedTransport = null;
                // Only a ready or connecting subchannel has an address worth preserving. In any
                // other state the new list is simply adopted.
                if (currentState == ready || subchannel.state.state == ConnectionState.CONNECTING) {
                    AddressIndex seekIndex = subchannel.addressIndex;
                    boolean found = false;
                    // Finds the first group containing the previous address and moves the index
                    // there. For example, with old groups [[a,b],[c]] at b and new groups
                    // [[c],[b,d]], the index becomes group 1, address 0.
                    for (int i = 0; i < ((List) seekIndex.groups).size(); i++) {
                        int indexOf = ((AddressGroup) ((List) seekIndex.groups).get(i)).addresses.indexOf(previousAddress);
                        if (indexOf != -1) {
                            seekIndex.groupIndex = i;
                            seekIndex.addressInGroup = indexOf;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // A ready subchannel whose address disappeared keeps its live transport
                        // aside for a delayed shutdown and drops back to IDLE. A connecting one
                        // abandons its pending attempt at once and starts a new transport from the
                        // first address.
                        if (subchannel.state.state == ready) {
                            savedTransport = subchannel.activeTransport;
                            subchannel.activeTransport = null;
                            subchannel.addressIndex.reset();
                            Subchannel.gotoNonErrorState(subchannel, ConnectionState.IDLE);
                        } else {
                            subchannel.pendingTransport.shutdown(CallStatus.UNAVAILABLE
                                    .withDescription("InternalSubchannel closed pending transport due to address change"));
                            subchannel.pendingTransport = null;
                            subchannel.addressIndex.reset();
                            Subchannel.startNewTransport(subchannel);
                        }
                    }
                }
                if (savedTransport != null) {
                    // Only one transport may await a delayed shutdown, so an earlier one is shut
                    // down immediately and its timer cancelled before the new one takes its place.
                    if (subchannel.shutdownDueToUpdateTask != null) {
                        subchannel.shutdownDueToUpdateTransport.shutdown(CallStatus.UNAVAILABLE
                                .withDescription("InternalSubchannel closed transport early due to address change"));
                        subchannel.shutdownDueToUpdateTask.cancel();
                        subchannel.shutdownDueToUpdateTask = null;
                        subchannel.shutdownDueToUpdateTransport = null;
                    }
                    subchannel.shutdownDueToUpdateTransport = savedTransport;
                    // The detached transport gets five more seconds before it is closed.
                    subchannel.shutdownDueToUpdateTask = subchannel.syncContext.schedule(new IndexedTask(this, 20), 5L,
                            TimeUnit.SECONDS, subchannel.scheduledExecutor);
                }
                return;
            }
            case 27: {
                Subchannel subchannel = (Subchannel) this.firstArg;
                ConnectionState currentState = subchannel.state.state;
                ConnectionState shutdown = ConnectionState.SHUTDOWN;
                // Shutting down is skipped when the subchannel is already SHUTDOWN, so repeated
                // calls keep the first reason.
                if (currentState != shutdown) {
                    CallStatus reason = (CallStatus) this.secondArg;
                    subchannel.shutdownReason = reason;
                    ConnectionTransport activeTransport = subchannel.activeTransport;
                    ConnectionTransport pendingTransport = subchannel.pendingTransport;
                    // Both transport fields are cleared before the state change, so the subchannel
                    // holds no transport when it enters SHUTDOWN. The detached transports are
                    // closed only at the end.
                    subchannel.activeTransport = null;
                    subchannel.pendingTransport = null;
                    Subchannel.gotoNonErrorState(subchannel, shutdown);
                    subchannel.addressIndex.reset();
                    // When no transports remain, the follow-up SubchannelTask is queued here and
                    // the drain just below runs it. Otherwise it is left to the remaining
                    // transports.
                    if (subchannel.transports.isEmpty()) {
                        subchannel.syncContext.execute(new SubchannelTask(subchannel, 2));
                    }
                    subchannel.syncContext.drain();
                    Handle reconnectTask = subchannel.reconnectTask;
                    if (reconnectTask != null) {
                        reconnectTask.cancel();
                        subchannel.reconnectTask = null;
                        subchannel.reconnectPolicy = null;
                    }
                    // A transport waiting for its delayed shutdown is closed now with the shutdown
                    // reason instead of waiting out its timer.
                    Handle shutdownTask = subchannel.shutdownDueToUpdateTask;
                    if (shutdownTask != null) {
                        shutdownTask.cancel();
                        subchannel.shutdownDueToUpdateTransport.shutdown(reason);
                        subchannel.shutdownDueToUpdateTask = null;
                        subchannel.shutdownDueToUpdateTransport = null;
                    }
                    if (activeTransport != null) {
                        activeTransport.shutdown(reason);
                    }
                    if (pendingTransport != null) {
                        pendingTransport.shutdown(reason);
                    }
                }
                return;
            }
            case 28:
                ((StreamController) this.firstArg).closeWith((CallStatus) this.secondArg);
                return;
            default: {
                PendingCall pendingCall = (PendingCall) this.secondArg;
                ChannelCore core = (ChannelCore) this.firstArg;
                ChannelImpl channel = core.owner;
                // While the channel still has its initial config selector, calls are parked in an
                // insertion-ordered set that ignores duplicates. Once a selector is available, the
                // call is reprocessed directly.
                if (core.configSelector.get() == ChannelImpl.INITIAL_SELECTOR) {
                    if (channel.pendingCalls == null) {
                        channel.pendingCalls = new LinkedHashSet<>();
                        // The channel is marked in use only when the pending set is first created,
                        // not on every added call.
                        channel.inUseAggregator.updateInUse(channel.pendingCallsMarker, true);
                    }
                    channel.pendingCalls.add(pendingCall);
                } else {
                    pendingCall.reprocess();
                }
                return;
            }
        }
    }
}

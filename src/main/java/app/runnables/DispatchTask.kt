/*
 * Runs one small deferred step chosen by kind, casting target and payload to the types that step
 * needs: forwarding results or errors to callbacks, completing Play Services tasks, swapping video
 * surfaces, notifying listener groups, turning name-resolution outcomes into call results, and
 * recording a recently played item. The three fields are fixed at construction and read only in
 * run, so a task can be handed to any executor; SignOutLambda posts kinds 0 and 2 this way. Kind,
 * target and payload must agree, because a mismatched pair fails with a ClassCastException only
 * when run executes. Any kind outside 0 to 27 is taken as a query completion.
 */
package app.runnables

import actions.Action
import activity.ActivityContext
import android.app.job.JobParameters
import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.AudioManager
import android.view.Surface
import app.anim.TaskRunnable
import app.coroutines.Checks
import app.coroutines.ReleasableResource
import app.dispatch.Channel
import app.playback.MediaItemData
import app.recentlyplayed.RecentlyPlayedRepository
import audio.AudioHolder
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth
import connect.ServiceConnector
import app.receiver.Payload
import credentials.Callback2
import credentials.Result
import credentials.ResultEvent
import credentials.callbacks.Dispatcher
import credentials.calls.PendingCall
import credentials.errors.DataResult
import credentials.errors.ErrorResult
import credentials.errors.ValueResult
import deferred.DelayedAction
import deferred.Invoker
import app.media.EventListener
import typefaces.FontCallback
import kotlin.jvm.internal.Ref
import listeners.Listener
import listeners.ListenerEvent
import listeners.ListenerHub
import me.obratix.obratix.auto.AutoMusicService
import me.obratix.obratix.models.Video
import media.EventMessage
import outcomes.Found
import outcomes.NotFound
import outcomes.Outcome
import player.ConnectionProvider
import player.ServiceHolder
import priority.Priority
import requests.RequestDispatch
import requirements.Subscriber
import app.dispatch6.RequestInfo
import responses.ResponseEvent
import rpc.CallMetadata
import rpc.ClientCallResult
import rpc.FlowControlWindow
import rpc.ResolutionResult
import rpc.RpcMetadata
import rpc.Status2
import rpc.StatusResult
import session.ConnectionRequest
import session.MessageQueue
import session.ResultCallback
import snapshots.QueryResult
import tokens.SessionToken
import transport.SchedulerHolder
import transport.TaskFactory
import updates.Update
import video.VideoSurfaceHolder
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

// Runnable that performs one of several small deferred actions, selected by kind.
class DispatchTask(
    @JvmField val kind: Int,
    @JvmField val target: Any,
    @JvmField val payload: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val callback = target as Callback2
                val e = payload as Exception
                // Only the exception's message reaches the callback, wrapped in an ErrorResult;
                // the exception's type and stack trace are dropped here.
                callback.onError(ErrorResult(e.message))
            }
            1 -> {
                val supplier = target as ResultSupplier<Any>
                val task = payload as TaskCompletionSource<Any>
                // Whatever the supplier returns becomes the task's result, and any Exception it
                // throws is stored as the task's failure instead of escaping run, so waiters on
                // the task see the failure rather than the executor thread.
                try {
                    task.setResult(supplier.call())
                } catch (e: Exception) {
                    task.setException(e)
                }
            }
            2 -> {
                val callback = target as Callback2
                // Unlike kind 0, the payload is passed through unchanged; the !! makes a null
                // payload throw NullPointerException here instead of reaching the callback.
                callback.onError(payload!!)
            }
            3 -> {
                val channel = target as Channel
                val messageHolder = payload as EventMessage
                (channel.provider as ConnectionProvider).listener.onEvent(messageHolder)
            }
            4 -> {
                val serviceHolder = target as ServiceHolder
                val config = payload as ConnectionRequest
                RequestDispatch.submit(serviceHolder.components.player.requestHandler, config)
            }
            5 -> {
                val serviceHolder = target as ServiceHolder
                val message = payload as EventMessage
                serviceHolder.components.player.eventQueue.send(25, ResultCallback(message))
            }
            6 -> {
                val serviceHolder = target as ServiceHolder
                val messageQueue = payload as MessageQueue
                // Acquires and releases the queue's monitor without doing anything inside
                synchronized(messageQueue) { }
                // The empty block cannot be entered while another thread holds the queue's
                // monitor, so this thread waits for any such holder to leave before a session is
                // created and the queue is dispatched.
                val core = serviceHolder.components.player.core
                // The session is built from the core's current state, which is cast to
                // SessionToken and may be null.
                val session = core.createSession(core.state.current as SessionToken?)
                core.dispatch(session, 1020, Action(session, messageQueue, 23))
            }
            7 -> {
                val connector = target as ServiceConnector
                val latch = payload as CountDownLatch
                try {
                    // The transport context is re-created with the highest priority and uploaded
                    // at once; a failure at any step, including the cast, is caught below.
                    val task = (connector.config.transportContext as TaskFactory).withPriority(Priority.HIGHEST)
                    SchedulerHolder.getInstance().uploader.upload(task, 1)
                } catch (e: Exception) {
                    // Failures are ignored; the latch is released either way
                }
                latch.countDown()
            }
            8 -> {
                val dispatcher = target as Dispatcher
                val result = payload as Result
                dispatcher.callback().onResult(result)
            }
            9 -> {
                val dispatcher = target as Dispatcher
                val t = payload as Ref.ObjectRef<*>
                // The error travels inside a Ref.ObjectRef, so its element is read when the task
                // runs rather than when it was built; a null element throws NullPointerException.
                dispatcher.callback().onError(t.element!!)
            }
            10 -> {
                val dispatcher = target as Dispatcher
                val result = payload as DataResult
                dispatcher.callback().onError(result)
            }
            11 -> {
                val holder = target as VideoSurfaceHolder
                val texture = payload as SurfaceTexture
                // The previous texture and surface are kept so they can be released only after
                // every listening player has been moved to the new surface.
                val oldTexture = holder.surfaceTexture
                val oldSurface = holder.surface

                val surface = Surface(texture)
                holder.surfaceTexture = texture
                holder.surface = surface

                for (components in holder.listeners) {
                    components.player.setVideoSurface(surface)
                }

                // Releasing last means no player is left pointing at a released surface; on the
                // first swap both old values are null and nothing is released.
                oldTexture?.release()
                oldSurface?.release()
            }
            12 -> {
                val task = target as Runnable
                val resource = payload as ReleasableResource
                try {
                    // The finally block releases the resource even when the task throws, and the
                    // exception still propagates out of run.
                    task.run()
                } finally {
                    resource.release()
                }
            }
            13 -> {
                val service = target as JobInfoSchedulerService
                val params = payload as JobParameters
                // Passing false tells the job scheduler the job is done and need not be
                // rescheduled.
                service.jobFinished(params, false)
            }
            14 -> {
                val pendingCall = target as PendingCall
                pendingCall.callback.onError(payload as ValueResult)
            }
            15 -> {
                val pendingCall = target as PendingCall
                pendingCall.callback.onResult(payload as ResultEvent)
            }
            16 -> {
                val hub = target as ListenerHub
                val update = payload as Update
                // Iteration happens while hub.lock is held, so each listener's onUpdate runs
                // inside that lock and receives the same update with the flag false.
                synchronized(hub.lock) {
                    val listeners = hub.listeners as ArrayList<Listener>
                    for (listener in listeners) {
                        listener.onUpdate(update, false)
                    }
                }
            }
            17 -> {
                val context = target as ActivityContext
                val i = payload as Invoker
                // The invoker is wrapped in a DelayedAction with first argument 0 and the context,
                // and runs later on the context's executor rather than on this thread.
                context.executor.execute(DelayedAction(0, i, context))
            }
            18 -> {
                val holder = target as ConnectionHolder
                val eventMessage = payload as ListenerEvent
                (holder.channel as Channel).handleEvent(eventMessage, 3)
            }
            19 -> {
                val listener = target as EventListener
                listener.onResponse((payload as ResponseEvent).data)
            }
            20 -> {
                val listener = target as FontCallback
                listener.onTypefaceRetrieved(payload as Typeface)
            }
            21 -> {
                val listeners = target as List<Subscriber>
                val p = payload as Payload
                for (subscriber in listeners) {
                    // Each subscriber tests the same payload value with its own matcher; a match
                    // yields Found carrying that matcher's code, otherwise NotFound, and each
                    // observer receives one outcome per run.
                    val result = p.value
                    val matcher = subscriber.matcher
                    val outcome: Outcome = if (matcher.matches(result)) {
                        Found(matcher.code())
                    } else {
                        NotFound
                    }
                    subscriber.observer.onChanged(outcome)
                }
            }
            22 -> {
                val taskContext = target as TaskRunnable
                val metadata = payload as ResolutionResult
                val flowControlWindow = taskContext.secondArg as FlowControlWindow
                val ccr = ClientCallResult.newBuilder()
                // The resolution status is checked to be non-null and not OK before it is wrapped,
                // so this branch carries only failures.
                val status = metadata.status as Status2
                Checks.requireNotNull(status, "status")
                val result = StatusResult(status, null)
                Checks.requireArgument(status, "cannot use OK status: %s", !status.isOk())
                ccr.c = result
                // The result goes to the FlowControlWindow held as the TaskRunnable's second
                // argument, with metadata read from the builder's d and b fields.
                flowControlWindow.onResult(ClientCallResult(result, ccr.d as CallMetadata?, ccr.b as RpcMetadata?))
            }
            23 -> {
                val taskContext = target as TaskRunnable
                val metadata = payload as ResolutionResult
                val flowControlWindow = taskContext.secondArg as FlowControlWindow
                // Unlike kinds 22 and 24, the resolution's status, addresses and attributes are
                // forwarded as they are, without any status check.
                flowControlWindow.onResult(
                    ClientCallResult(
                        metadata.status as StatusResult?,
                        metadata.addresses as CallMetadata?,
                        metadata.attributes as RpcMetadata?
                    )
                )
            }
            24 -> {
                val taskContext = target as TaskRunnable
                val ioException = payload as IOException
                val flowControlWindow = taskContext.secondArg as FlowControlWindow
                val ccr = ClientCallResult.newBuilder()
                // A failed host lookup becomes an UNAVAILABLE status naming the host from the
                // first argument, with the IOException as cause; for host db1 the description
                // reads "Unable to resolve host db1".
                val status = Status2.UNAVAILABLE
                    .withDescription("Unable to resolve host " + (taskContext.firstArg as RequestInfo).host)
                    .withCause(ioException)
                val result = StatusResult(status, null)
                Checks.requireArgument(status, "cannot use OK status: %s", !status.isOk())
                ccr.c = result
                flowControlWindow.onResult(ClientCallResult(result, ccr.d as CallMetadata?, ccr.b as RpcMetadata?))
            }
            25 -> {
                val holder = target as MediaItemData
                val service = payload as AutoMusicService
                val desc = holder.mediaItem.description
                // Each missing description or metadata field becomes an empty string, so a Video
                // is still built for items lacking a title, subtitle, icon or media URI.
                val title = desc.title?.toString() ?: ""
                val artist = desc.subtitle?.toString() ?: ""
                val thumb = desc.iconUri?.toString() ?: ""
                val videoId = holder.mediaMetadata.getText("android.media.metadata.MEDIA_URI")?.toString() ?: ""
                // The position field is set to the current wall-clock time in milliseconds.
                val video = Video(
                    id = videoId,
                    artist = artist,
                    position = System.currentTimeMillis(),
                    thumbnail = thumb,
                    track = title,
                )
                (service.recentlyPlayedRepository.value as RecentlyPlayedRepository)
                    .add(FirebaseAuth.getInstance().currentUser, video)
                // After the item is added for the current FirebaseAuth user, the service announces
                // that the children under recently_played_root_id changed so that list can be
                // reloaded.
                service.notifyChildrenChanged("recently_played_root_id")
            }
            26 -> {
                // Same as kind 12 with the roles swapped: the resource is the target and the task
                // is the payload.
                val resource = target as ReleasableResource
                val task = payload as Runnable
                try {
                    task.run()
                } finally {
                    resource.release()
                }
            }
            27 -> {
                val callback = target as Context
                val completion = payload as Completion
                // "audio" is the value of Context.AUDIO_SERVICE; the manager, which the cast
                // allows to be null, is stored in AudioHolder before the completion is signalled,
                // so code woken by the completion can read it.
                AudioHolder.audioManager = callback.getSystemService("audio") as AudioManager?
                completion.complete()
            }
            else -> {
                // Every kind not matched above ends here; trySetResult leaves an already completed
                // task unchanged instead of throwing.
                val task = target as TaskCompletionSource<QueryResult?>
                task.trySetResult(payload as QueryResult?)
            }
        }
    }
}

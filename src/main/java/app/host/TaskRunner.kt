/*
 * A single Runnable picks one of many small jobs by the integer kind and runs it against target,
 * which it casts to the type that job expects. The jobs are unrelated: rebuilding a panel menu,
 * wiring a data client and replaying its persisted writes, closing a sink and socket, raising a
 * limit, background and upload-controller setup, reading a connection handshake, draining a frame
 * queue, stepping a fling scroll, and several one-call UI actions. The only state is target and
 * kind, fixed at construction, so a target of the wrong type for its kind fails at the cast. Kinds
 * 19 and 24 post this same instance again, so one object can run repeatedly on a view or handler.
 */
package app.host

import android.content.ComponentName
import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth

import app.dispatch6.c2_2

import app.host.i0_2

import java.io.DataInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level

import ma.a2_2
import ma.c3_2
import ma.c4_2
import ma.d3_2
import ma.g3_2
import ma.k3_2
import ma.l1
import ma.l3_2
import ma.n3_2
import ma.s3_2
import ma.x0_2
import ma.z0_2
import ma.z2_2

import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneWebView

import o.p1_2

import w2.s0_2

/**
 * Any kind not matched from 0 through 26 falls to the else branch, which treats target as a
 * pe.a_2.
 */
class TaskRunner(val target: Any, val kind: Int) : Runnable {

    /**
     * Maps a c4_2 target to kind 9; source is not used.
     */
    constructor(target: c4_2, source: bc.e_2) : this(target, 9)

    /**
     * Maps a z0_2 target to kind 5; flag is not used.
     */
    constructor(target: z0_2, flag: Boolean) : this(target, 5)

    /**
     * Each call runs exactly one branch. Only kinds 19 and 24 schedule another run, and they do it
     * by posting this object again.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val i0 = target as i0_2
                val callback = i0.b
                val menu = i0.m0()
                // w() here and v() in the finally block are paired for n.l_2 menus, so v() still
                // runs when a callback throws.
                if (menu is n.l_2) {
                    menu.w()
                }
                try {
                    menu.clear()
                    // onPreparePanel runs only if onCreatePanelMenu returned true, because of
                    // short-circuiting. If either returns false the menu is cleared again, so no
                    // half-built menu is left.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(
                            0,
                            null as View?,
                            menu
                        )
                    ) {
                        menu.clear()
                    }
                } finally {
                    if (menu is n.l_2) {
                        menu.v()
                    }
                }
            }

            1 -> {
                val videoPlayerResource = target as je.k
                val uri = videoPlayerResource.a
                // The config takes the three uri fields in the order a, c, b after a leading 0.
                val config = he.c_2(0, uri.a, uri.c, uri.b)
                val actionHandler = videoPlayerResource.h
                val builderFactory = actionHandler.b()
                val applicationContextHolder = actionHandler.a
                val session = actionHandler.c
                val userRecent = actionHandler.e
                if (userRecent == null) {
                    // Without userRecent there is no event target to register listeners on, so
                    // setup stops here after reporting the message.
                    org.mozilla.javascript.c_2.b("Custom run loops are not supported!")
                } else {
                    val eventTarget = userRecent.b as me.b_2
                    val sessionHolder =
                        ag.f_2(14, session, eventTarget)
                    val notifications = actionHandler.d
                    if (userRecent == null) {
                        org.mozilla.javascript.c_2.b("Custom run loops are not supported!")
                    } else {
                        val notificationsHolder =
                            ag.f_2(14, notifications, eventTarget)
                        if (userRecent == null) {
                            org.mozilla.javascript.c_2.b("Custom run loops are not supported!")
                        } else {
                            val isFirstAttempt = actionHandler.i
                            val applicationId = actionHandler.g
                            val httpCachingManager = actionHandler.k
                            httpCachingManager.b()
                            val maxSize = httpCachingManager.c.b
                            // getDir with mode 0 gives an app-private directory under the
                            // application context and creates it if it is missing; its absolute
                            // path becomes the cache location in options.
                            val cacheDir = (actionHandler.b().c as Context)
                                .getApplicationContext()
                                .getDir("sslcache", 0).absolutePath
                            val options = he.a_2().apply {
                                this.f = applicationContextHolder
                                this.d = sessionHolder
                                this.e = notificationsHolder
                                this.c = eventTarget
                                this.b = isFirstAttempt
                                this.a = applicationId
                                this.t = maxSize
                                this.u = cacheDir
                            }
                            // The client is built from options, config and the resource, handed to
                            // builderFactory and stored in c. The session and notification
                            // listeners are attached before c.o() starts it.
                            val httpClient = he.r_2(options, config, videoPlayerResource)
                            (builderFactory.b as ed.h).a(fe.d_2(httpClient))
                            videoPlayerResource.c = httpClient
                            actionHandler.c.a(
                                actionHandler.e.b as me.b_2,
                                l8.a_2(videoPlayerResource, 21)
                            )
                            actionHandler.d.a(
                                actionHandler.e.b as me.b_2,
                                q9.i_2(videoPlayerResource, 17)
                            )
                            videoPlayerResource.c.o()

                            val sessionKey = uri.a
                            // Persistence is used only when actionHandler.i is true. Otherwise a
                            // d3.j0_2 stands in as upstream, which is the same kind of object used
                            // as the no-op manager below.
                            val upstream: le.a_2 = if (actionHandler.i) {
                                val keyRegistry = actionHandler.m
                                val remote = actionHandler.f
                                val persistenceKey = m9.a_2.h(sessionKey, "_", remote)
                                val usedKeys = keyRegistry.d as HashSet<String>
                                // Each persistence key may be claimed only once across this
                                // registry. A second run with the same sessionKey and remote
                                // throws ee.d_2 before any storage is opened.
                                if (usedKeys.contains(persistenceKey)) {
                                    val message = w4.a_2.k(
                                        "SessionPersistenceKey '",
                                        remote,
                                        "' has already been used."
                                    )
                                    throw ee.d_2(message)
                                }
                                usedKeys.add(persistenceKey)
                                val storage = fe.f_2(keyRegistry.c as Context, actionHandler, persistenceKey)
                                val cacheSize = actionHandler.j
                                val cachePolicy = d3.r_2(0)
                                cachePolicy.a = cacheSize
                                val clock = ma.y_2(4)
                                val manager = i7.d_2()
                                manager.a = 0L
                                manager.b = storage
                                val persistenceLogger = actionHandler.a("Persistence")
                                manager.d = persistenceLogger
                                // The manager's storage, logger and clock must already be set,
                                // because le.d_2 is built from the same storage and logger
                                // objects.
                                manager.c = le.d_2(storage, persistenceLogger, clock)
                                manager.e = cachePolicy
                                manager
                            } else {
                                d3.j0_2()
                            }
                            val serverValues = cg.c_2(18, false)
                            serverValues.b = re.k.e
                            videoPlayerResource.d = serverValues
                            videoPlayerResource.e = k6.g_2(11)
                            val listenerTarget = me.k()
                            videoPlayerResource.f = lf.c_2(20, null, null, listenerTarget)
                            val noopManager = d3.j0_2()
                            val infoListener = x6.c_2(videoPlayerResource, 17)
                            // Two trees are created: m backed by the no-op manager and n backed by
                            // upstream. Only n receives the restored writes below.
                            videoPlayerResource.m = je.z_2(actionHandler, noopManager, infoListener)
                            val dataListener = x6.d_2(videoPlayerResource, 18)
                            videoPlayerResource.n = je.z_2(actionHandler, upstream, dataListener)
                            val logger = videoPlayerResource.i
                            val writes = upstream.p()
                            // serverValueMap is computed once from videoPlayerResource.b and
                            // shared by every write resolved in the loop.
                            val serverValueMap = ca.b_2.i(videoPlayerResource.b)
                            // Replay the persisted writes in id order
                            var lastWriteId = Long.MIN_VALUE
                            // Ids must rise strictly. For ids 3, 5, 4: 3 passes and sets l to 4, 5
                            // passes and sets l to 6, and 4 fails the check. The loop then reports
                            // the message and returns, so the two calls after the loop never run.
                            // An empty list skips straight to those calls.
                            for (dispatchWrite in writes as List<je.c0_2>) {
                                val onComplete = je.i_2(0, videoPlayerResource, dispatchWrite)
                                val writeId = dispatchWrite.a
                                val writePath = dispatchWrite.b
                                if (lastWriteId < writeId) {
                                    // l always ends one past the last restored id, so new writes
                                    // get ids after every replayed one.
                                    videoPlayerResource.l = 1L + writeId
                                    // c() selects an overwrite, sent to the client with action "p"
                                    // and applied with type 0. Otherwise the write is a merge,
                                    // sent with action "m" and applied with type 1.
                                    if (dispatchWrite.c()) {
                                        if (logger.m()) {
                                            logger.i(fh.j_2.l("Restoring overwrite with id ", writeId), null)
                                        }
                                        lastWriteId = writeId
                                        // Each write is sent to the client again with its own
                                        // onComplete callback, and is also applied locally to tree
                                        // n.
                                        videoPlayerResource.c.e(
                                            "p",
                                            writePath.b(),
                                            dispatchWrite.b().Y(true),
                                            null,
                                            onComplete
                                        )
                                        // The overwrite's value is resolved against the current
                                        // contents of n at writePath, using serverValueMap, before
                                        // being queued as a visible write.
                                        val resolved = ca.b_2.w(
                                            dispatchWrite.b(),
                                            je.f0_2(videoPlayerResource.n, writePath),
                                            serverValueMap
                                        )
                                        val syncTree = videoPlayerResource.n
                                        me.m_2.b("We shouldn't be persisting non-visible writes.", true)
                                        syncTree.g.l(
                                            je.u_2(
                                                syncTree,
                                                false,
                                                dispatchWrite.b,
                                                dispatchWrite.b(),
                                                dispatchWrite.a,
                                                resolved,
                                                0
                                            )
                                        )
                                        continue
                                    }
                                    lastWriteId = writeId
                                    if (logger.m()) {
                                        logger.i(fh.j_2.l("Restoring merge with id ", lastWriteId), null)
                                    }
                                    videoPlayerResource.c.e(
                                        "m",
                                        writePath.b(),
                                        dispatchWrite.a().l(),
                                        null,
                                        onComplete
                                    )
                                    // A merge is resolved with n and writePath passed separately,
                                    // instead of through je.f0_2 as for overwrites.
                                    val resolved = ca.b_2.v(
                                        dispatchWrite.a(),
                                        videoPlayerResource.n,
                                        writePath,
                                        serverValueMap
                                    )
                                    val syncTree = videoPlayerResource.n
                                    syncTree.g.l(
                                        je.u_2(
                                            syncTree,
                                            false,
                                            dispatchWrite.b,
                                            dispatchWrite.a(),
                                            dispatchWrite.a,
                                            resolved,
                                            1
                                        )
                                    )
                                    continue
                                }
                                wc.e_2.n("Write ids were not in order.")
                                return
                            }
                            // These two calls run only after every stored write has been replayed
                            // in order.
                            videoPlayerResource.n(je.b_2.c, false)
                            videoPlayerResource.n(je.b_2.d, false)
                        }
                    }
                }
            }

            2 -> {
                val jh = target as jh.c_2
                val m1 = jh.d
                // The flush, the sink close and the socket close each have their own try block. A
                // failure in one is passed to m1.n and does not skip the others.
                try {
                    val sink = jh.v
                    if (sink != null) {
                        val buffer = jh.b
                        val size = buffer.b
                        // Only a non-empty buffer is written. Its full byte count b is passed, so
                        // everything buffered is flushed in one call.
                        if (size > 0L) {
                            sink.W(buffer, size)
                        }
                    }
                } catch (e: IOException) {
                    m1.n(e)
                }

                try {
                    val i = jh.v
                    if (i != null) {
                        i.close()
                    }
                } catch (e: IOException) {
                    m1.n(e)
                }

                try {
                    val socket = jh.w
                    if (socket != null) {
                        socket.close()
                    }
                } catch (e: IOException) {
                    m1.n(e)
                }
            }

            3 -> {
                val backoff = target as b5.b_2
                val v = backoff.b
                // Doubles the value. maxOf keeps the old value when 2v is not larger, which covers
                // a doubling that overflows to a negative number. For example, 100 becomes 200.
                val v1 = maxOf(2L * v, v)
                val limit = backoff.c as ih.d_2
                // The swap succeeds only if limit.b still equals the value read from backoff. If
                // another thread changed it, nothing is written or logged.
                if (limit.b.compareAndSet(v, v1)) {
                    ih.d_2.c.log(
                        Level.WARNING,
                        "Increased {0} to {1}",
                        arrayOf<Any?>(limit.a, v1)
                    )
                }
            }

            4 -> {
                val transport = target as jh.n_2
                // G is set and H is checked under transport.m. The executor call is made after the
                // lock is released, so v does not start while this thread holds it.
                synchronized(transport.m) {
                    transport.G = Int.MAX_VALUE
                    c5.z_2.p(
                        "Pending streams detected during transport start. RPCs should not be started before transport is ready.",
                        transport.H.isEmpty()
                    )
                }
                transport.q.execute(transport.v)
            }

            5 -> {
                val uploader = target as z0_2
                val service = uploader.a
                service.N()
            }
            6 -> {
                // Both casts must hold, and c's b must be an l1, whose a supplies the context for
                // the component name.
                val serviceClient = (target as d3_2).c
                val appContext = (serviceClient.b as l1).a
                serviceClient.I(
                    ComponentName(
                        appContext,
                        "com.google.android.gms.measurement.AppMeasurementService"
                    )
                )
            }
            7 -> {
                val serviceClient = ((target as c2_2).c as d3_2).c
                // l1.m is called on the worker before it is used. The same static call guards
                // other l1 members throughout this method before they are used.
                val worker = (serviceClient.b as l1).t
                l1.m(worker)
                worker.G(c3_2(serviceClient, 0))
            }
            8 -> {
                val k3 = target as k3_2
                val listener = k3.c.c as n3_2
                listener.x()
                val service = listener.b as l1

                val logger = service.f

                val context = service.a

                l1.m(logger)
                logger.A.a("Application going to the background")
                val store = service.e
                l1.k(store)
                // The backgrounded flag is stored before the in-memory flag e is set, and both are
                // set before any upload decision below.
                store.G.b(true)
                listener.x()
                listener.e = true
                val courier = service.d
                // Pending results are handed to mCloser only when courier.L() returns false.
                if (!courier.L()) {
                    val offloadResults = k3.b
                    val mCloser = listener.t
                    mCloser.a(offloadResults, false, false)
                    (mCloser.c as l3_2).c()
                }
                val ts = k3.a
                l1.m(logger)
                logger.z.b(ts, "Application backgrounded at: timestamp_millis")
                val gl = service.z
                l1.l(gl)
                gl.x()
                val owner = gl.b as l1
                gl.y()
                val l4f4 = owner.p()
                l4f4.x()
                l4f4.y()
                // Uploading is skipped only when E() is true and e0() is below the threshold.
                // Otherwise N(true) builds the request and L queues it.
                val skipUpload = if (l4f4.E()) {
                    val valH = (l4f4.b as l1).v
                    l1.k(valH)
                    valH.e0() < 242600
                } else {
                    false
                }
                if (!skipUpload) {
                    val client = owner.p()
                    client.x()
                    client.y()
                    val hType_2 = client.N(true)
                    client.L(z2_2(client, hType_2, 2))
                }
                // The upload delay is fixed at 1000 ms when Y accepts this package with courier.d.
                // Otherwise it comes from courier.E for the package. The value is logged and then
                // passed to H.B.
                if (courier.H(null, ma.e0_2.N0)) {
                    val ls2 = service.v
                    l1.k(ls2)
                    val delayNum: Long
                    if (ls2.Y(context.getPackageName(), courier.d)) {
                        delayNum = 1000L
                    } else {
                        delayNum = courier.E(context.getPackageName(), ma.e0_2.E)
                    }
                    l1.m(logger)
                    logger.B.b(delayNum, "[sgtm] Scheduling batch upload with minimum latency in millis")
                    l1.j(service.H)
                    service.H.B(delayNum)
                }
            }

            9 -> {
                val controller = target as c4_2
                // Components are created in a fixed order. Each one's z() runs before it is
                // stored, and state.e is set only after m0.g accepts mc.
                controller.b().x()
                controller.x = cg.c_2(controller)

                val l6e12 = ma.m_2(controller)
                l6e12.z()
                controller.c = l6e12

                val mc = controller.a
                val state = controller.e0()
                com.google.android.gms.common.internal.m0.g(mc)
                state.e = mc

                val ls2 = g3_2(controller)
                ls2.z()
                controller.v = ls2

                val auChecker = ma.c_2(controller)
                auChecker.z()
                controller.f = auChecker

                val obj16 = x0_2(controller, 1)
                obj16.z()
                controller.u = obj16

                val obj10 = s3_2(controller)
                obj10.z()
                controller.e = obj10

                controller.d = z0_2(controller)

                // E and F are compared once all components exist. A mismatch is only logged, and
                // initialization still continues to set z.
                if (controller.E != controller.F) {
                    controller.a().t.c(
                        controller.E,
                        controller.F,
                        "Not all upload components initialized"
                    )
                }
                controller.z.set(true)
                controller.a().B.a("UploadController is now fully initialized")
                controller.b().x()
                val store = controller.c
                c4_2.U(store)
                store.H()
                val database = controller.c
                c4_2.U(database)
                database.x()
                database.y()
                if (database.e0()) {
                    val l2 = ma.e0_2.v0
                    // Cleanup runs only when the configured window is non-zero. With a window of
                    // 1000 and now at 5000, a row stamped 3500 differs by 1500 and is deleted,
                    // while one stamped 4500 is kept.
                    if ((l2.a(null) as Long) != 0L) {
                        val tab = database.m0()
                        val service = database.b as l1
                        val strings = arrayOf(
                            System.currentTimeMillis().toString(),
                            "${l2.a(null)}"
                        )
                        // Both bound values are passed as strings, and the query casts the window
                        // to integer before comparing.
                        val delRet = tab.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", strings)
                        if (delRet > 0) {
                            val logger = service.f
                            l1.m(logger)
                            logger.B.b(delRet, "Deleted stale trigger uris. rowsDeleted")
                        }
                    }
                }
                // A zero g() means no time has been recorded yet, so the current time is stored
                // once, after f() runs.
                if (controller.v.v.g() == 0L) {
                    val vss2 = controller.v.v
                    controller.f()
                    vss2.h(System.currentTimeMillis())
                }
                controller.N()
            }

            10 -> {
                val service = (target as i6.d_2).b as l1
                l1.j(service.H)
                service.H.B(ma.e0_2.D.a(null) as Long)
            }

            11 -> {
                val service = target as l1
                val acmds = service.v
                val xcmds = service.z
                l1.k(acmds)
                acmds.x()
                // The trigger is registered only when T() returns exactly 1. Any pending z is
                // cancelled with c() before a new a2_2 task starts on its own thread.
                if (acmds.T() == 1L) {
                    l1.l(xcmds)
                    xcmds.x()
                    val pending = xcmds.z
                    if (pending != null) {
                        pending.c()
                    }
                    l1.l(xcmds)
                    val task = a2_2(xcmds, 3)
                    Thread(task).start()
                } else {
                    val louder = service.f
                    l1.m(louder)
                    louder.w.a("registerTrigger called but app not eligible")
                }
            }

            12 -> {
                val s = target as FirebaseAuth
                // A CopyOnWriteArrayList iterates over a snapshot, so listeners added or removed
                // during a callback do not change this pass. Each one receives the FirebaseAuth
                // instance.
                for (authStateListener in s.c as CopyOnWriteArrayList<el.d_2>) {
                    authStateListener.a(s)
                }
            }

            13 -> {
                val p1 = target as p1_2
                // y is cleared before drawableStateChanged, so the refresh sees the cleared value.
                p1.y = null
                p1.drawableStateChanged()
            }

            14 -> {
                val toolbar = target as Toolbar
                toolbar.u()
            }

            15 -> {
                val qa = target as qa.a_2
                val lock = qa.a
                // Everything here runs under qa.a. After the forced d(), c is set to 1 and e() is
                // called only if b() still reports true.
                synchronized(lock) {
                    if (qa.b()) {
                        Log.e("WakeLock", "${qa.j} ** IS FORCE-RELEASED ON TIMEOUT **")
                        qa.d()
                        if (qa.b()) {
                            qa.c = 1
                            qa.e()
                        }
                    }
                }
            }
            16 -> {
                val rpcMessage = target as TaskCompletionSource<*>
                val ioException = IOException("TIMEOUT")
                // trySetException returns false when the task is already complete, so the warning
                // is logged only when this timeout is what completed it.
                if (rpcMessage.trySetException(ioException)) {
                    Log.w("Rpc", "No response")
                }
            }
            17 -> {
                val connectionContext = target as se.c_2
                try {
                    // The socket is opened outside the lock. Storing it and checking state a are
                    // done together under the lock. If a equals 5 the socket is closed and the
                    // method returns, and the finally block still calls connectionContext.a().
                    val socket = connectionContext.d()
                    synchronized(connectionContext) {
                        connectionContext.b = socket
                        if (connectionContext.a == 5) {
                            try {
                                connectionContext.b.close()
                            } catch (e: IOException) {
                                throw RuntimeException(e)
                            }

                            connectionContext.b = null
                            return
                        }
                    }
                    val input = DataInputStream(socket.getInputStream())
                    val output = socket.getOutputStream()
                    // The request bytes from h.g() are written before any reply is read.
                    output.write(connectionContext.h.g())
                    var replyLine = ByteArray(1000)
                    var position = 0
                    val lines = ArrayList<String>()

                    var read = false

                    // Read the handshake response line by line until the empty line
                    while (!read) {
                        // Bytes are read one at a time, and a line ends at a CR (13) immediately
                        // followed by LF (10). End of stream before the blank line throws se.d_2,
                        // which reaches the first catch unchanged.
                        val nextByte = input.read()
                        if (nextByte == -1) {
                            throw se.d_2("Connection closed before handshake was complete")
                        }

                        replyLine[position] = nextByte.toByte()
                        if (replyLine[position].toInt() == 10 && replyLine[position - 1].toInt() == 13) {
                            // The string covers the whole 1000-byte buffer. Trimming every
                            // character at or below a space removes the CR LF and the unused zero
                            // bytes after it, so an empty result marks the blank line that ends
                            // the headers.
                            val line = String(replyLine, se.c_2.m)
                            if (line.trim { it <= ' ' }.isEmpty()) {
                                read = true
                            } else {
                                lines.add(line.trim { it <= ' ' })
                            }
                            replyLine = ByteArray(1000)
                            position = 0
                        } else {
                            ++position
                            // A line may hold at most 999 bytes before its terminator. When
                            // position reaches 1000, the partial line is reported in the thrown
                            // se.d_2.
                            if (position == 1000) {
                                val line = String(replyLine, se.c_2.m)
                                throw se.d_2("Unexpected long line in handshake: $line")
                            }
                        }
                    }
                    // The first line is the status line and is checked separately. The rest are
                    // parsed as headers.
                    p2.f_2.n(lines[0])
                    lines.removeAt(0)

                    val headers = HashMap<String, String>()

                    for (line in lines) {
                        // Each line is split only at its first ": ". Name and value are both
                        // lowercased with Locale.US, and a repeated name keeps its last value. A
                        // line without ": " fails at tuple[1], and the Throwable handler reports
                        // that as a connection error.
                        val tuple = line.split(": ".toRegex(), 2).toTypedArray()
                        val k = tuple[0]
                        val v = tuple[1]
                        headers[k.lowercase(Locale.US)] = v.lowercase(Locale.US)
                    }
                    p2.f_2.m(headers)
                    // The writer channel and reader input are set before state a becomes 3 and the
                    // writer thread starts. f.c() then runs the reader on this thread, after the
                    // open event is posted to the executor.
                    connectionContext.g.f = Channels.newChannel(output)
                    connectionContext.f.a = input
                    connectionContext.a = 3
                    connectionContext.g.g.start()
                    val eventHandler = connectionContext.c
                    (eventHandler.c as he.w_2).i.execute(he.v_2(eventHandler, 0))
                    connectionContext.f.c()
                } catch (e: se.d_2) {
                    connectionContext.c.L(e)
                } catch (e: Throwable) {
                    val errorMessage = "error while connecting: " + e.message
                    connectionContext.c.L(se.d_2(errorMessage, e))
                } finally {
                    connectionContext.a()
                }
            }
            18 -> {
                val writer = target as se.f_2
                try {
                    var buffer: ByteBuffer
                    // take() blocks until a frame is queued. The loop ends when c is set or the
                    // thread is interrupted.
                    while (!writer.c) {
                        if (Thread.interrupted()) {
                            break
                        }

                        buffer = writer.a.take() as ByteBuffer
                        writer.f.write(buffer)
                    }
                    // Write out the frames still queued when the writer stopped
                    for (i in 0 until writer.a.size) {
                        val pending = writer.a.take() as ByteBuffer
                        writer.f.write(pending)
                    }
                } catch (e: IOException) {
                    val error = se.d_2("IO Exception", e)
                    val conCtx = writer.e
                    conCtx.c.L(error)
                    // a() is called only if the connection had reached state 3, while b() runs on
                    // every IO failure.
                    if (conCtx.a == 3) {
                        conCtx.a()
                    }
                    conCtx.b()
                } catch (e: InterruptedException) {
                }
            }
            19 -> {
                continueFling()
            }
            20 -> {
                val dialogFragment = target as v1.r_2
                dialogFragment.p0.onDismiss(dialogFragment.x0)
            }
            21 -> {
                val fragment = target as v1.z_2
                // C() is called only when X is set.
                if (fragment.X != null) {
                    fragment.C()
                }
            }
            22 -> {
                val ls4 = target as v1.s0_2
                ls4.A(true)
            }
            23 -> {
                val til = target as TextInputLayout
                val ed = til.c.t
                // jumpDrawablesToCurrentState makes the view's drawables show their final state
                // right after the click instead of animating to it.
                ed.performClick()
                ed.jumpDrawablesToCurrentState()
            }
            24 -> {
                val playerOneService = target as PlayerOneService
                val player: PlayerOneWebView = playerOneService.mPlayer
                // The returned time is not used. The job then posts itself again after 1000 ms, so
                // it keeps repeating about once a second as long as it stays on delayHandler.
                player.getCurrentTime()
                playerOneService.delayHandler.postDelayed(this, 1000L)
            }
            25 -> {
                val vp = target as ViewPager
                // ViewPager scroll state 0 is idle.
                vp.setScrollState(0)
            }
            26 -> {
                releaseResources()
            }
            else -> {
                val tracker = target as pe.a_2

                // c is cleared before deciding whether to run again.
                tracker.c = false
                val behavior = tracker.e as BottomSheetBehavior<*>
                val dragHelper = behavior.O
                // While the drag helper's f() reports more settling, tracker.a is called again
                // with b. Otherwise, when N is 2, J moves the sheet to b.
                if (dragHelper != null && dragHelper.f()) {
                    tracker.a(tracker.b)
                } else if (behavior.N == 2) {
                    behavior.J(tracker.b)
                }
            }
        }
    }

    /**
     * Moves the list by one frame's worth of scroll and reposts itself until a stop condition is
     * met.
     */
    private fun continueFling() {
        val flinger = target as u0.d_2
        val recycler = flinger.c
        val state = flinger.a
        // When B is false the fling has been stopped and nothing more is done.
        if (!flinger.B) {
            return
        }
        // First frame after start: reset the ramp timing
        if (flinger.z) {
            // On the first frame both start stamps are set to now, g to -1 and h to 0.5, so later
            // frames measure time from this point.
            flinger.z = false
            val start = AnimationUtils.currentAnimationTimeMillis()
            state.e = start
            state.g = -1L
            state.f = start
            state.h = 0.5f
        }
        // The fling stops once g is set and the current time passes g + i, or when e() returns
        // false. Clearing B also ends any run that is already scheduled.
        if (state.g > 0L && AnimationUtils.currentAnimationTimeMillis() > state.g + state.i || !flinger.e()) {
            flinger.B = false
            return
        }
        // A single synthetic ACTION_CANCEL is sent to recycler the first time A is set, so its own
        // touch handling stops before scrolling starts.
        if (flinger.A) {
            flinger.A = false
            val now = SystemClock.uptimeMillis()
            val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
            recycler.onTouchEvent(event)
            event.recycle()
        }
        if (state.f != 0L) {
            val now = AnimationUtils.currentAnimationTimeMillis()
            val scrollProgressPercentage = state.a(now)
            val diffInMillis = now - state.f
            state.f = now
            // The factor 4p − 4p² is 0 at p = 0 and p = 1 and peaks at 1 when p = 0.5. With p =
            // 0.5, a 16 ms frame and d = 2, the list scrolls 32 pixels. toInt truncates toward
            // zero.
            val offset = (diffInMillis * (scrollProgressPercentage * 4.0f + -4.0f * scrollProgressPercentage * scrollProgressPercentage) * state.d).toInt()
            flinger.D.scrollListBy(offset)
            // Posting on animation runs the next step on the following frame.
            recycler.postOnAnimation(this)
        } else {
            // An f of zero means the start timing was never set, so no delta is computed.
            org.mozilla.javascript.c_2.b("Cannot compute scroll delta before calling start()")
        }
    }

    private fun releaseResources() {
        val session = target as s0_2
        // Each entry gets o(true). When it has a listener, r is called with its e and then both
        // h_2 and g are cleared, so the listener is not called again.
        for (o in session.H) {
            o.o(true)
            val listener = o.h_2
            if (listener != null) {
                listener.r(o.e)
                o.h_2 = null
                o.g = null
            }
        }
        val holder = session.z
        // A pending object is finished with a() and dropped. c is cleared whether or not one was
        // pending.
        val pending = holder.b as d3.n_2?
        if (pending != null) {
            pending.a()
            holder.b = null
        }
        holder.c = null
    }

}

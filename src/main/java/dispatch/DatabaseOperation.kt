package dispatch

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.coroutines.s_2
import c6.d0_2
import com.firebase.ui.auth.KickoffActivity
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import k6.p_2
import k6.u_2
import k6.v_2
import l2.o_2
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService
import n4.a0_2
import n4.b0_2
import n4.j0_2
import n4.x_2
import nd.k0
import app.floating.player.VideoLoadTask
import recommended.RecommendedTrackStore
import xd.t1_2

class DatabaseOperation(val kind: Int, val arg: Any?, val extra: Any?) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val cache = arg as Cache
                val key = extra as String
                val prefs = o as o1.b_2
                // The key is recorded as the last entry before it is removed.
                prefs.c(Cache.LAST_ENTRY_KEY, key)
                cache.removeEntry(prefs, key)
                return null
            }
            1 -> {
                val job = arg as nj.x1_2
                val channel = extra as pj.q_2
                val result = o as g6.c_2
                // The job is cancelled before its result is sent, so it does no more work once the
                // channel has the result.
                job.cancel(null)
                channel.e(result)
                return Unit
            }
            2 -> {
                val response = arg as c8.j_2
                val activity: Activity = extra as AuthMethodPickerActivity
                val scope = o as k0
                KickoffActivity.R.i(response, scope)
                activity.finish()
                return Unit
            }
            3 -> {
                val request = arg as ra.b_2
                val activity: Activity = extra as AuthMethodPickerActivity
                val scope = o as k0
                // The email may be null if the bundle lacks it.
                val string = (request.b as Bundle).getString("email")
                val user = d8.i_2("google.com", string, null, null, null)
                val builder = c8.i_2(user)
                builder.d = request.c
                val response = builder.b()
                KickoffActivity.R.i(response, scope)
                activity.finish()
                return Unit
            }
            4 -> {
                val dao = arg as k6.d_2
                val entity = extra as k6.a_2
                val connection = o as l5.a_2
                dao.b.o(connection, entity)
                return Unit
            }
            5 -> {
                val dao = arg as k6.f_2
                val entity = extra as k6.e_2
                val connection = o as l5.a_2
                dao.b.o(connection, entity)
                return Unit
            }
            6 -> {
                val dao = arg as k6.j_2
                val entity = extra as k6.h
                val connection = o as l5.a_2
                dao.b.o(connection, entity)
                return Unit
            }
            7 -> {
                val state = arg as d0_2
                val id = extra as String
                val connection = o as l5.a_2
                val statement = connection.d0("UPDATE workspec SET state=? WHERE id=?")
                // The statement is closed even if binding or stepping fails. The changes are read
                // on the same connection right after the step.
                val changes = try {
                    statement.e(1, a.a_2.h0(state).toLong())
                    statement.y(2, id)
                    statement.Z()
                    t1_2.k(connection)
                } finally {
                    statement.close()
                }
                return changes
            }
            8 -> {
                val output = arg as c6.i_2
                val id = extra as String
                val connection = o as l5.a_2
                val statement = connection.d0("UPDATE workspec SET output=? WHERE id=?")
                try {
                    statement.h(android.support.v4.media.a_2.E(output), 1)
                    statement.y(2, id)
                    statement.Z()
                } finally {
                    statement.close()
                }
                return Unit
            }
            9 -> {
                val dao = arg as u_2
                val entity = extra as p_2
                val connection = o as l5.a_2
                dao.b.o(connection, entity)
                return Unit
            }
            10 -> {
                val dao = arg as k6.w_2
                val entity = extra as v_2
                val connection = o as l5.a_2
                dao.b.o(connection, entity)
                return Unit
            }
            11 -> {
                val store = arg as RecommendedTrackStore
                val iterable = extra as List<*>?
                val connection = o as l5.a_2
                val adapter = store.insertAdapter
                // A null list inserts nothing and opens no statement.
                if (iterable != null) {
                    val statement = connection.d0("INSERT OR REPLACE INTO `recommended_tracks` (`videoId`,`title`,`author`,`thumbUrl`,`streamUrl`,`score`,`timestamp`) VALUES (?,?,?,?,?,?,?)")
                    try {
                        for (item in iterable) {
                            // Null items are skipped. The reset after each step lets one statement
                            // serve every row.
                            if (item != null) {
                                adapter.c(statement, item)
                                statement.Z()
                                statement.reset()
                            }
                        }
                    } catch (e1: Throwable) {
                        try {
                            throw e1
                        } finally {
                            com.bumptech.glide.f_2.e(statement, e1)
                        }
                    }
                    com.bumptech.glide.f_2.e(statement, null)
                }
                return Unit
            }
            12 -> {
                val destination = arg as n4.u_2
                val controller = (extra as x_2).b
                val builder = o as b0_2
                val animBuilder = builder.a
                // Both animation fields are cleared before any other option is set.
                animBuilder.e = 0
                animBuilder.f = 0
                if (destination is n4.v_2) {
                    // If the current destination's c appears in this hierarchy, the builder is
                    // left as is. Only when it does not are b and c set. A null current never
                    // matches.
                    val iterator = jj.k.J(s_2(25), destination).iterator()
                    do {
                        if (!iterator.hasNext()) {
                            builder.b = j2.f_2.l(controller.g()).b.a
                            builder.c = true
                            return Unit
                        }
                        val node = iterator.next() as n4.u_2
                        val current = controller.f()
                    } while (node != current?.c)
                }
                return Unit
            }
            13 -> {
                val navigator = arg as j0_2
                val options = extra as a0_2
                val entry = o as n4.h
                val state = entry.u
                val destination = entry.b
                var result: n4.h? = null
                if (destination != null) {
                    val target = navigator.c(destination, state.a(), options)
                    if (target != null) {
                        // The same destination keeps the existing entry. A null destination or
                        // target gives null.
                        result = if (target == destination) entry else navigator.b().b(target, target.c(state.a()))
                    }
                }
                return result
            }
            14 -> {
                val dispatcher = arg as oj.c_2
                val block = extra as o_2
                // This drops the block if it is still pending, so it does not run later.
                dispatcher.c.removeCallbacks(block)
                return Unit
            }
            else -> {
                val service = arg as PlayerOneService
                val s = extra as String
                val doubleValue = o as Double
                // An empty playlist posts nothing.
                if (!service.playlist.isEmpty()) {
                    val video = service.playlist[service.currentIndex] as Video
                    val mainLooper = Looper.getMainLooper()
                    // The load is posted to the main looper, so it runs on the main thread.
                    Handler(mainLooper).post(VideoLoadTask(service, video, doubleValue, s))
                }
                return Unit
            }
        }
    }
}

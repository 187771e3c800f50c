/*
 * Runs one of sixteen actions chosen by kind, casting arg, extra and the invoked value to whatever
 * that kind needs. The kinds cover cache bookkeeping, handing a result to a channel, finishing a
 * sign-in screen, SQL updates and inserts on a connection, navigation options and entries,
 * removing a handler callback, and posting a video load to the main thread. A cast that does not
 * fit the chosen kind throws ClassCastException; the result is null, Unit, a change count or a
 * back stack entry.
 */
package dispatch

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import androidx.work.Data
import androidx.work.WorkInfo
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import me.obratix.obratix.models.Video
import me.obratix.obratix.ui.floatingPlayer.playerOne.PlayerOneService
import app.floating.player.VideoLoadTask
import recommended.RecommendedTrackStore

class DatabaseOperation(val kind: Int, val arg: Any?, val extra: Any?) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val cache = arg as Cache
                val key = extra as String
                val prefs = o as PreferencesParts
                // Key is stored as the last entry before its cached entry is removed.
                prefs.c(Cache.LAST_ENTRY_KEY, key)
                cache.removeEntry(prefs, key)
                return null
            }
            1 -> {
                val job = arg as Job
                @Suppress("UNCHECKED_CAST")
                val channel = extra as SendChannel<Any?>
                val result = o
                // The job is cancelled before the result is offered; trySend does not suspend, and
                // its outcome is not checked.
                job.cancel(null)
                channel.trySend(result)
                return Unit
            }
            2 -> {
                val response = arg
                val activity: Activity = extra as AuthMethodPickerActivity
                val scope = o
                // The response is handled before the picker activity is finished.
                SignInFlow.handleResponse(response, scope)
                activity.finish()
                return Unit
            }
            3 -> {
                val request = arg as SignInFlow.Request
                val activity: Activity = extra as AuthMethodPickerActivity
                val scope = o
                // getString yields null when the bundle has no email entry, and that null goes
                // into the user built with the fixed provider id google.com.
                val string = (request.extras as Bundle).getString("email")
                val user = SignInFlow.User("google.com", string, null, null, null)
                val builder = SignInFlow.ResponseBuilder(user)
                builder.token = request.token
                val response = builder.build()
                SignInFlow.handleResponse(response, scope)
                activity.finish()
                return Unit
            }
            // Kinds 4, 5, 6, 9 and 10 share this same body: entity and connection are handed to
            // dao.b.o.
            4 -> {
                val dao = arg as WorkDao
                val entity = extra
                val connection = o as DbConnection
                dao.b.o(connection, entity)
                return Unit
            }
            5 -> {
                val dao = arg as WorkDao
                val entity = extra
                val connection = o as DbConnection
                dao.b.o(connection, entity)
                return Unit
            }
            6 -> {
                val dao = arg as WorkDao
                val entity = extra
                val connection = o as DbConnection
                dao.b.o(connection, entity)
                return Unit
            }
            7 -> {
                val state = arg as WorkInfo.State
                val id = extra as String
                val connection = o as DbConnection
                // The state's ordinal, not its name, goes with index 1 and the id with index 2, in
                // the order of the SQL placeholders; the statement is closed in finally even when
                // execution fails, and the change count read before closing is returned.
                val statement = connection.d0("UPDATE workspec SET state=? WHERE id=?")
                val changes = try {
                    statement.e(1, state.ordinal.toLong())
                    statement.y(2, id)
                    statement.Z()
                    connection.changes()
                } finally {
                    statement.close()
                }
                return changes
            }
            8 -> {
                val output = arg as Data
                val id = extra as String
                val connection = o as DbConnection
                val statement = connection.d0("UPDATE workspec SET output=? WHERE id=?")
                try {
                    // The output Data is serialised with toByteArray; here the value comes before
                    // the index, unlike the id call below.
                    statement.h(output.toByteArray(), 1)
                    statement.y(2, id)
                    statement.Z()
                } finally {
                    statement.close()
                }
                return Unit
            }
            9 -> {
                val dao = arg as WorkDao
                val entity = extra
                val connection = o as DbConnection
                dao.b.o(connection, entity)
                return Unit
            }
            10 -> {
                val dao = arg as WorkDao
                val entity = extra
                val connection = o as DbConnection
                dao.b.o(connection, entity)
                return Unit
            }
            11 -> {
                val store = arg as RecommendedTrackStore
                val iterable = extra as List<*>?
                val connection = o as DbConnection
                val adapter = store.insertAdapter
                // A null list inserts nothing; null items are skipped, and each other item is
                // passed with the statement to adapter.c, executed and reset, so one prepared
                // statement serves the whole list.
                if (iterable != null) {
                    val statement = connection.d0("INSERT OR REPLACE INTO `recommended_tracks` (`videoId`,`title`,`author`,`thumbUrl`,`streamUrl`,`score`,`timestamp`) VALUES (?,?,?,?,?,?,?)")
                    try {
                        for (item in iterable) {
                            if (item != null) {
                                adapter.c(statement, item)
                                statement.Z()
                                statement.reset()
                            }
                        }
                    } catch (e1: Throwable) {
                        // On any failure the statement is closed and the same throwable rethrown;
                        // on success it is closed after the loop.
                        try {
                            throw e1
                        } finally {
                            statement.close()
                        }
                    }
                    statement.close()
                }
                return Unit
            }
            12 -> {
                val destination = arg as NavDestination
                val controller = extra as NavController
                val builder = o as NavOptionsBuilder
                // Both animations are cleared before any other option is set.
                builder.anim {
                    enter = 0
                    exit = 0
                }
                // Only graph destinations get more options; hierarchy yields the destination
                // itself and then its parents.
                if (destination is NavGraph) {
                    val iterator = destination.hierarchy.iterator()
                    // If some node equals the current destination's parent, the loop stops and
                    // nothing more is set; otherwise, including when there is no current
                    // destination, the options pop up to the start destination of the controller's
                    // graph and launchSingleTop is set.
                    do {
                        if (!iterator.hasNext()) {
                            builder.popUpTo(controller.graph.findStartDestination().id) {}
                            builder.launchSingleTop = true
                            return Unit
                        }
                        val node = iterator.next()
                        val current = controller.currentDestination
                    } while (node != current?.parent)
                }
                return Unit
            }
            13 -> {
                val navigator = arg as NavigatorHandle
                val options = extra as NavOptions?
                val entry = o as NavBackStackEntry
                val destination: NavDestination? = entry.destination
                var result: NavBackStackEntry? = null
                // Null when the entry has no destination or the navigator returns none; the same
                // destination reuses the entry, and a different one gets a new entry whose
                // arguments have the target's defaults added.
                if (destination != null) {
                    val target = navigator.navigate(destination, entry.arguments, options)
                    if (target != null) {
                        result = if (target == destination) entry else navigator.createEntry(target, target.addInDefaultArgs(entry.arguments))
                    }
                }
                return result
            }
            14 -> {
                val dispatcher = arg as Handler
                val block = extra as Runnable
                // Drops pending posts of this exact Runnable from the handler's queue.
                dispatcher.removeCallbacks(block)
                return Unit
            }
            else -> {
                val service = arg as PlayerOneService
                val s = extra as String
                val doubleValue = o as Double
                // With an empty video list nothing is posted; otherwise the video at currentIndex
                // is loaded on the main thread together with the number and string.
                if (!service.videos.isEmpty()) {
                    val video = service.videos[service.currentIndex] as Video
                    val mainLooper = Looper.getMainLooper()
                    Handler(mainLooper).post(VideoLoadTask(service, video, doubleValue, s))
                }
                return Unit
            }
        }
    }
}

// Http2Connection.close(connectionCode, streamCode, cause) is internal to OkHttp.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch2

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient

import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.ViewModelStoreOwner
import androidx.core.os.BundleCompat
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavDeepLink
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.savedstate.SavedStateRegistryOwner
import androidx.work.Worker

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity

import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Callable

import me.obratix.obratix.R
import me.obratix.obratix.auto.AutoMusicService
import me.obratix.obratix.database.AppDatabase_Impl
import me.obratix.obratix.ui.artist.ArtistFragment
import me.obratix.obratix.ui.playlistVideos.PlaylistVideosFragment
import me.obratix.obratix.ui.search.SearchFragment
import me.obratix.obratix.ui.tabDiscover.DiscoverFragment

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection

import dao.AppDao_Impl
import app.ui.OverlayPermissionChecker
import app.recentlyplayed.RecentlyPlayedRepository

/**
 * Wraps one receiver and a fixed case number into a no-argument function; each call to invoke
 * casts target to the type that case expects and runs that case's action, so a target of the wrong
 * type fails with ClassCastException when invoke runs, not when the object is built.
 */
class TaskDispatcher(
    @JvmField val target: Any?,
    @JvmField val index: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        // The index is checked only here; any value outside 0 to 27, negative values included,
        // reaches the else branch and is treated as an array to iterate.
        return when (index) {
            0 -> {
                val descriptor = target as SerialDescriptorParts
                // The descriptor is passed twice to the static hashOf, once as itself and once
                // through its own type parameters.
                SerialDescriptorParts.hashOf(descriptor, descriptor.typeParameters)
            }
            // The store is read from the owner on each call; this object caches nothing.
            1 -> (target as ViewModelStoreOwner).viewModelStore
            // Tells the web view's custom-view callback that the custom view is gone, then yields
            // Unit because that call returns nothing.
            2 -> {
                (target as WebChromeClient.CustomViewCallback).onCustomViewHidden()
                Unit
            }
            3 -> {
                val inner = (target as LockHolder).a
                // True when l() returns false, or when it returns true and o() also does; o() is
                // never called when l() is false.
                !inner.l() || inner.o()
            }
            // Any exception thrown by call() leaves invoke unchanged.
            4 -> (target as Callable<*>).call()
            5 -> {
                (target as Runnable).run()
                Unit
            }
            // The worker's work runs on the calling thread, and its result object is returned as
            // is.
            6 -> (target as Worker).doWork()
            7 -> {
                val continuation = target as WorkContinuationParts
                val workManager = continuation.a
                // pending is a new set filled from continuation.c, so removing from it leaves the
                // continuation's own collection untouched.
                val pending = HashSet<String>()
                pending.addAll(continuation.c)
                val prerequisites = WorkContinuationParts.a(continuation)
                // a continuation that is also one of its own prerequisites forms a cycle
                var hasCycles = false
                // Example: if continuation.c holds ids x and y and the prerequisites hold y, the
                // loop stops at y, hasCycles is true, nothing is enqueued, and only the warning is
                // logged before null is returned.
                for (id in pending) {
                    if (prerequisites.contains(id)) {
                        hasCycles = true
                        break
                    }
                }
                if (!hasCycles) {
                    pending.removeAll(continuation.c)
                }
                if (!hasCycles) {
                    val database = workManager.c
                    val configuration = workManager.b
                    // enqueue and addToDatabase run between database.b() and database.q(); f()
                    // sits in finally, so it runs even when either step throws, while q() is
                    // reached only when both succeed.
                    database.b()
                    val needsScheduling = try {
                        WorkContinuationParts.enqueue(database, configuration, continuation)
                        val scheduled = WorkContinuationParts.addToDatabase(continuation)
                        database.q()
                        scheduled
                    } finally {
                        database.f()
                    }
                    // Scheduling runs after f(), outside the try, and only when addToDatabase
                    // returned true.
                    if (needsScheduling) {
                        WorkManagerParts.schedule(configuration, workManager.c, workManager.e)
                    }
                    Unit
                } else {
                    Log.w("WorkContinuation", "WorkContinuation has cycles ($continuation)")
                    null
                }
            }
            8 -> {
                val workManager = target as WorkManagerParts
                val database = workManager.c
                val context = workManager.a_4
                // From API 34, cancelAll on the JobScheduler service runs first; the per-job loop
                // below still runs on every version.
                if (Build.VERSION.SDK_INT >= 34) {
                    context.getSystemService(JobScheduler::class.java).cancelAll()
                }
                val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
                val jobs = jobScheduler.allPendingJobs
                // getAllPendingJobs may return null or an empty list, and both skip the loop;
                // otherwise each pending job is cancelled by its id.
                if (jobs != null && !jobs.isEmpty()) {
                    for (info in jobs) {
                        jobScheduler.cancel((info as JobInfo).id)
                    }
                }
                (WorkManagerParts.resetScheduledState(database.x().a_4) as Number).toInt()
                // resetScheduledState always runs before schedule; its count is converted to Int
                // and then discarded.
                WorkManagerParts.schedule(workManager.b, database, workManager.e)
                Unit
            }
            // A new dispatcher is built on each call, with target as the fallback Runnable it runs
            // when no enabled callback handles back.
            9 -> OnBackPressedDispatcher(target as Runnable)
            // ":memory:" is the name SQLite uses for a database held only in memory, and it is
            // passed to prepare as the database name.
            10 -> {
                (target as QueryFactory).prepare(":memory:")
            }
            11 -> {
                // The stored task is called with the argument kept beside it, and its result is
                // returned unchanged.
                val task = target as BoundTask
                task.task(task.argument)
            }
            // The cast only checks the target's type; the result is a fresh random UUID string,
            // different on each call.
            12 -> {
                target as LibraryPart
                val uuid = UUID.randomUUID()
                uuid.toString()
            }
            // Launches the FirebaseUI sign-in intent with the builder's default settings through
            // permissionLauncher; the outcome arrives in that launcher's callback, not here.
            13 -> {
                (target as PlaylistVideosFragment).permissionLauncher.launch(AuthUI.getInstance().createSignInIntentBuilder().build())
                Unit
            }
            14 -> {
                // requireContext throws IllegalStateException when the fragment is not attached,
                // so this case may run only while it is attached.
                val fragment = target as SearchFragment
                OverlayPermissionChecker(fragment.requireContext(), fragment)
            }
            15 -> {
                val owner = target as SavedStateRegistryOwner
                // A new LibraryPart observer is added on every call, so two calls register two
                // observers.
                owner.lifecycle.addObserver(LibraryPart(owner))
                Unit
            }
            16 -> {
                val activity = target as AuthMethodPickerActivity
                LibraryPart(activity)
            }
            17 -> {
                val service = target as AutoMusicService
                // The repository gets the application context, not the service object.
                RecentlyPlayedRepository(service.applicationContext)
            }
            // Returns the target unchanged, whatever its type, null included.
            18 -> target
            19 -> {
                // The cast fails unless the target is an AppDatabase_Impl.
                AppDao_Impl(target as AppDatabase_Impl)
            }
            20 -> {
                val fragment = target as DiscoverFragment
                // Unlike case 14, this passes the hosting activity; requireActivity also throws
                // when the fragment is detached.
                OverlayPermissionChecker(fragment.requireActivity(), fragment)
            }
            21 -> {
                val entryState = (target as NavHostParts.EntryParts)
                // The handle can be reached only after the entry is on the back stack and while
                // its lifecycle state is not DESTROYED; every other state goes to fail with the
                // matching message.
                if (entryState.i) {
                    if (entryState.j.d != Lifecycle.State.DESTROYED) {
                        // On success this returns at once and skips the trailing null.
                        return (NavHostParts.handleOf(entryState.a, entryState.m.value)
                            as NavHostParts.HandleHolder).b
                    }
                    NavHostParts.fail("You cannot access the NavBackStackEntry's SavedStateHandle after the NavBackStackEntry is destroyed.")
                } else {
                    NavHostParts.fail("You cannot access the NavBackStackEntry's SavedStateHandle until it is added to the NavController's back stack (i.e., the Lifecycle of the NavBackStackEntry reaches the CREATED state).")
                }
                null
            }
            22 -> {
                val openHelper = target as SqliteHelperParts
                val name = openHelper.b
                val helper: SQLiteOpenHelper
                // The name is resolved to an absolute path under noBackupFilesDir only when it is
                // non-null and openHelper.d is true; otherwise openHelper.b is passed as it
                // stands.
                if (name != null && openHelper.d) {
                    val file = File(openHelper.a.noBackupFilesDir, name)
                    helper = SqliteHelperParts.open(openHelper.a, file.absolutePath, openHelper.c, openHelper.e)
                } else {
                    helper = SqliteHelperParts.open(openHelper.a, openHelper.b, openHelper.c, openHelper.e)
                }
                // Write-ahead logging is set from openHelper.t before the helper is returned, so
                // callers receive it already configured.
                helper.setWriteAheadLoggingEnabled(openHelper.t)
                helper
            }
            23 -> target as List<*>?
            24 -> {
                val connection = target as Http2Connection
                try {
                    // If writing the ping fails, the whole connection closes with PROTOCOL_ERROR
                    // as both the connection and the stream code and the IOException as the cause;
                    // the error is not rethrown.
                    connection.writer.ping(false, 2, 0)
                } catch (error: IOException) {
                    val errorCode = ErrorCode.PROTOCOL_ERROR
                    connection.close(errorCode, errorCode, error)
                }
                Unit
            }
            // Builds and wires a NavController for the host fragment: it needs an attached
            // context, moves the lifecycle observer to this fragment, attaches a
            // ControllerViewModel from the fragment's store, registers the dialog and fragment
            // navigators, restores saved controller state, registers save providers and finally
            // sets the graph.
            25 -> {
                val fragment = target as NavHostParts
                val context = fragment.F()
                if (context == null) {
                    NavHostParts.fail("NavController cannot be created before the fragment is attached")
                    return null
                }
                val navController = NavHostParts.Controller(context)
                val impl = navController.b
                val lifecycleObserver = impl.q
                val navigatorProvider = impl.r
                // The owner is swapped only when it differs from this fragment; the previous
                // owner, if any, gets f(lifecycleObserver) on its x() before this fragment's d0
                // gets a(lifecycleObserver), so repeating the setup with the same fragment skips
                // both calls.
                if (fragment != impl.m) {
                    impl.m?.x()?.f(lifecycleObserver)
                    impl.m = fragment
                    fragment.d0.a(lifecycleObserver)
                }
                val viewModelStore = fragment.k()
                val currentViewModel = impl.n
                val factory = NavHostParts.FACTORY
                val extras = NavHostParts.EXTRAS
                val provider = NavHostParts.Provider(viewModelStore, factory, extras)
                val viewModelClass = NavHostParts.ControllerViewModel::class
                val className = viewModelClass.qualifiedName
                if (className == null) {
                    NavHostParts.fail("Local and anonymous classes can not be ViewModels")
                    return null
                }
                // The key is the same default key ViewModelProvider builds from a class's
                // qualified name, so this lookup shares the instance with other default lookups of
                // ControllerViewModel in this store.
                if (currentViewModel != provider.r("androidx.lifecycle.ViewModelProvider.DefaultKey:" + className, viewModelClass)) {
                    // Replacing the ViewModel is refused once impl.f has entries, which the
                    // message links to setGraph having already run.
                    if (!impl.f.isEmpty()) {
                        NavHostParts.fail("ViewModelStore should be set before setGraph call")
                        return null
                    }
                    val newProvider = NavHostParts.Provider(viewModelStore, factory, extras)
                    val newViewModelClass = NavHostParts.ControllerViewModel::class
                    val newClassName = newViewModelClass.qualifiedName
                    if (newClassName == null) {
                        NavHostParts.fail("Local and anonymous classes can not be ViewModels")
                        return null
                    }
                    impl.n = newProvider.r("androidx.lifecycle.ViewModelProvider.DefaultKey:" + newClassName, newViewModelClass)
                }
                navigatorProvider.a(DialogFragmentNavigator(fragment.m0(), fragment.E()))
                val navigatorContext = fragment.m0()
                val childFragmentManager = fragment.E()
                val containerId = fragment.L
                // A container id of 0 or -1 counts as unset and becomes
                // R.id.nav_host_fragment_container; for example L = 0 gives that id, while L = 42
                // keeps 42.
                navigatorProvider.a(
                    FragmentNavigator(
                        navigatorContext,
                        childFragmentManager,
                        if (containerId == 0 || containerId == -1) R.id.nav_host_fragment_container else containerId
                    )
                )
                // When the registry has no bundle under this key, the whole restore block is
                // skipped and the controller starts with no saved state.
                val savedState = (fragment.h0.c as NavHostParts.Registry).D("android-support-nav:fragment:navControllerState")
                if (savedState != null) {
                    // The class loader is set before any read, so the nested Bundles and
                    // parcelables can be rebuilt with the app's classes.
                    savedState.classLoader = context.classLoader
                    val backStackStates = impl.l
                    // A key that is present but holds null goes to missing, while an absent key
                    // leaves impl.d null.
                    impl.d = if (savedState.containsKey("android-support-nav:controller:navigatorState")) {
                        savedState.getBundle("android-support-nav:controller:navigatorState")
                            ?: NavHostParts.missing("android-support-nav:controller:navigatorState")
                    } else {
                        null
                    }
                    impl.e = if (savedState.containsKey("android-support-nav:controller:backStack")) {
                        val bundleClass = Bundle::class.java
                        // From API 34 the typed BundleCompat read is used, and older versions use
                        // the untyped getter; either list becomes an array stored in impl.e.
                        val backStack = if (Build.VERSION.SDK_INT >= 34) {
                            BundleCompat.getParcelableArrayList(savedState, "android-support-nav:controller:backStack", bundleClass)
                        } else {
                            savedState.getParcelableArrayList<Bundle>("android-support-nav:controller:backStack")
                        }
                        (backStack ?: NavHostParts.missing("android-support-nav:controller:backStack")).toTypedArray()
                    } else {
                        null
                    }
                    // Clearing first leaves only the saved states in backStackStates once the
                    // restore ends.
                    backStackStates.clear()
                    if (savedState.containsKey("android-support-nav:controller:backStackDestIds")
                        && savedState.containsKey("android-support-nav:controller:backStackIds")) {
                        val destIds = savedState.getIntArray("android-support-nav:controller:backStackDestIds")
                            ?: NavHostParts.missing("android-support-nav:controller:backStackDestIds")
                        val ids = savedState.getStringArrayList("android-support-nav:controller:backStackIds")
                            ?: NavHostParts.missing("android-support-nav:controller:backStackIds")
                        // Ids are paired with destination ids by position, and an empty string
                        // stands for no id; for example destIds [5, 7] with ids ["a", ""] put 5 ->
                        // "a" and 7 -> null; ids needs at least as many entries as destIds, or
                        // ids[position] throws.
                        var position = 0
                        for (destId in destIds) {
                            impl.k_2.put(destId, if (ids[position] != "") ids[position] else null)
                            position++
                        }
                    }
                    if (savedState.containsKey("android-support-nav:controller:backStackStates")) {
                        val stateIds = savedState.getStringArrayList("android-support-nav:controller:backStackStates")
                            ?: NavHostParts.missing("android-support-nav:controller:backStackStates")
                        for (stateId in stateIds) {
                            // A listed state id is restored only when its own key with the id as
                            // suffix exists; ids without one are skipped, and each saved Bundle
                            // becomes one EntryState, kept in order.
                            if (savedState.containsKey("android-support-nav:controller:backStackStates:" + stateId)) {
                                val key = "android-support-nav:controller:backStackStates:" + stateId
                                val bundleClass = Bundle::class.java
                                val states = (if (Build.VERSION.SDK_INT >= 34) {
                                    BundleCompat.getParcelableArrayList(savedState, key, bundleClass)
                                } else {
                                    savedState.getParcelableArrayList<Bundle>(key)
                                }) ?: NavHostParts.missing(key)
                                val deque = ArrayDeque<NavHostParts.EntryState>(states.size)
                                for (state in states) {
                                    deque.addLast(NavHostParts.EntryState(state))
                                }
                                backStackStates.put(stateId, deque)
                            }
                        }
                    }
                    // Reading twice, with defaults false and then true, tells an absent key apart
                    // from a stored false: only an absent key gives false followed by true.
                    val deepLinkHandled = savedState.getBoolean("android-support-nav:controller:deepLinkHandled", false)
                    // a missing key is read as "not handled"
                    val handled: Boolean? = if (!deepLinkHandled
                        && savedState.getBoolean("android-support-nav:controller:deepLinkHandled", true)) {
                        null
                    } else {
                        deepLinkHandled
                    }
                    navController.e = handled ?: false
                }
                (fragment.h0.c as NavHostParts.Registry).R("android-support-nav:fragment:navControllerState", NavHostParts.StateProvider(navController, 0))
                // A graph id saved in the registry overwrites o0 before the provider for that key
                // is registered, so a restored id takes precedence over the current field.
                val graphState = (fragment.h0.c as NavHostParts.Registry).D("android-support-nav:fragment:graphId")
                if (graphState != null) {
                    fragment.o0 = graphState.getInt("android-support-nav:fragment:graphId")
                }
                (fragment.h0.c as NavHostParts.Registry).R("android-support-nav:fragment:graphId", NavHostParts.StateProvider(fragment, 1))
                val graphId = fragment.o0
                val navInflater = navController.h
                // A nonzero o0 sets the graph with no start arguments; otherwise the id and the
                // start arguments come from the fragment's arguments, and when both ids are 0 no
                // graph is set.
                if (graphId != 0) {
                    impl.q((navInflater.value as NavHostParts.Inflater).b(graphId), null)
                } else {
                    val arguments = fragment.f
                    val argumentsGraphId = arguments?.getInt("android-support-nav:fragment:graphId") ?: 0
                    val startDestinationArgs = arguments?.getBundle("android-support-nav:fragment:startDestinationArgs")
                    if (argumentsGraphId != 0) {
                        impl.q((navInflater.value as NavHostParts.Inflater).b(argumentsGraphId), startDestinationArgs)
                    }
                }
                navController
            }
            // Same flow as case 13, but the sign-in intent goes through the artist fragment's
            // authLauncher.
            26 -> {
                (target as ArtistFragment).authLauncher.launch(AuthUI.getInstance().createSignInIntentBuilder().build())
                Unit
            }
            27 -> {
                // The string is parsed as a new deep-link pattern on every call; a null or
                // non-String target fails the cast.
                NavDeepLink(target as String)
            }
            else -> {
                (target as Array<Any?>).iterator()
            }
        }
    }
}

/*
 * Stand-ins for library internals that the merged switch class DiscoverDispatcher names in kinds
 * that hold a library's own code (Crashlytics breadcrumbs and settings, AppCompat's cascading menus
 * and toolbar menu host, a player's DRM scheme id), none of which is served as public API. Each
 * holds just the members DiscoverDispatcher calls; none does real work.
 */
package discover.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DispatcherParts {
    private DispatcherParts() {
    }

    /** The scheme id a player reports when none is set. */
    public static final UUID UNSET_SCHEME = new UUID(0L, 0L);

    /** Crashlytics: where analytics events are written as breadcrumbs. */
    public static class BreadcrumbHandler {
        public long startTime;

        /**
         * Empty here, so breadcrumbs are dropped rather than stored.
         */
        public void write(long timestamp, String breadcrumb) {
        }
    }

    /** Crashlytics: the app settings delivered at start-up, and the controller they release. */
    public static class AppSettings {
    }

    public static class SettingsRequest {
        public CrashController controller = new CrashController();
    }

    public static class CrashController {
        public final TaskCompletionSource<Void> reportsSent = new TaskCompletionSource<>();

        public static void prepare(CrashController controller) {
        }

        /**
         * Empty, and nothing in this stub completes reportsSent, so anything waiting on it stays
         * pending.
         */
        public void sendCachedReports() {
        }
    }

    /** AppCompat: a cascading menu popup, its open submenus and its hover handler. */
    public static class CascadingMenu {
        public final Handler handler = new Handler(Looper.getMainLooper());
        public final List<CascadingMenuInfo> showingMenus = new ArrayList<>();
    }

    public static class CascadingMenuInfo {
        public MenuBuilder menu;
    }

    /** Opens the submenu of the hovered item once its delay has passed. */
    public static class SubmenuOpener implements Runnable {
        public SubmenuOpener(Object owner, CascadingMenuInfo next, MenuItem item, MenuBuilder menu) {
        }

        /**
         * Empty here: no submenu opens and the hovered item's action never runs.
         */
        @Override
        public void run() {
        }
    }

    /** AppCompat: the toolbar's menu host and the listener its items go to. */
    public static class MenuHost {
        public Toolbar.OnMenuItemClickListener menuItemClickListener;
    }
}

/*
 * Stand-ins for library internals that the merged switch class TypedHolder names in its kinds that
 * the app never constructs (only the Discover kinds 26 and 27 are built): parts of Google's
 * measurement consent, FIDO and gRPC clients, AppCompat's decor insets, Glide's and Lottie's
 * caches, Compose and a media session, none of which is served as public API. Each holds just the
 * members TypedHolder calls; none does real work.
 */
package app.cache;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Method;

public final class LibraryParts {
    private LibraryParts() {
    }

    /** Measurement consent: what a status is about. */
    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    /** Measurement consent: where a status came from, with its one-letter code. */
    public enum ConsentSource {
        UNSET('0'), API('1'), MANIFEST('2'), INITIALIZATION('3'), TCF('4');

        public final char code;

        ConsentSource(char code) {
            this.code = code;
        }
    }

    /** Measurement service and its logger. */
    public static class MeasurementService {
        public MeasurementLogger logger = new MeasurementLogger();

        public static void checkActive(MeasurementLogger logger) {
        }
    }

    public static class MeasurementLogger {
        public String tag() {
            return "FA";
        }
    }

    /** FIDO client, its service and the callback that completes a task. */
    public static class FidoClient {
        public FidoService service = new FidoService();
    }

    public static class FidoService {
        public void register(FidoCallback callback, Object options) {
        }
    }

    public static class FidoCallback {
        public final TaskCompletionSource<?> task;

        public FidoCallback(TaskCompletionSource<?> task) {
            this.task = task;
        }
    }

    /** gRPC: request headers and a client stream whose headers are written under its lock. */
    public static class GrpcHeaders {
    }

    public static class GrpcStream {
        public String methodName = "";
        public boolean useGet;
        public final GrpcStreamState state = new GrpcStreamState();
    }

    public static class GrpcStreamState {
        public final Object lock = new Object();

        public static void writeHeaders(GrpcStreamState state, GrpcHeaders headers, String path) {
        }
    }

    /**
     * AppCompat's decor, with the field names its window insets listener uses: the context (x),
     * the action mode view (I), the base and local content insets (p0, q0), the sub-decor (N), the
     * status guard (P) and whether the action mode overlays (U).
     */
    public static class DecorInsets {
        public Context x;
        public View I;
        public Rect p0;
        public Rect q0;
        public ViewGroup N;
        public View P;
        public boolean U;
    }

    /** Looks up View.computeFitSystemWindows once, for versions before API 29. */
    public static class FitSystemWindows {
        public static boolean looked;
        public static Method method;

        /**
         * Does nothing in this stub, whereas AppCompat's ViewUtils.computeFitSystemWindows
         * computes both rects from the view.
         */
        public static void compute(View view, Rect insets, Rect localInsets) {
        }
    }

    /** Glide: a model loader's state and the loader built from it. */
    public static class LoaderState {
        public final int kind;

        public LoaderState(int kind) {
            this.kind = kind;
        }
    }

    public static class StateLoader {
        public final LoaderState state;
        public final int kind;

        public StateLoader(LoaderState state, int kind) {
            this.state = state;
            this.kind = kind;
        }
    }

    /** Lottie's network cache: the file extensions of cached animations. */
    public enum CacheFileExtension {
        JSON(".json"), ZIP(".zip"), GZIP(".gz");

        public final String extension;

        CacheFileExtension(String extension) {
            this.extension = extension;
        }
    }

    /** A map of ids, read with a default. */
    public static class IdMap {
        public Object get(String id, Object defaultValue) {
            return defaultValue;
        }
    }

    /** Compose: a composition and the owner that tracks its selection. */
    public static class Composition {
        public final CompositionOwner owner = new CompositionOwner();
        public Object content;

        public void dispose() {
        }
    }

    public static class CompositionOwner {
        public void setSelected(Object content, boolean selected) {
        }
    }

    /** A media session's events, posted for a target as its state changes. */
    public static class MediaTarget {
    }

    public static class MediaRequest {
    }

    public static class MediaState {
    }

    public static class MediaEvents {
        public void post(Runnable event) {
        }
    }
}

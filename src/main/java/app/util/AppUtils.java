/*
 * Static helpers for separate jobs: building comma-separated ? placeholder lists, mapping
 * credential error type strings to failure objects, estimating sizes and counting leaves in a Node
 * tree, and waiting on finished futures. Others turn a sign-in result Intent into a Task, move the
 * work database files, parse nested query parameters and sync a shape's parent elevation. The
 * class is abstract because subclasses must supply the Typeface factory methods. The tree helpers
 * recurse through the Record children of ChildrenNode values; each of the other helpers stands
 * alone.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import kotlin.coroutines.CoroutineContext;
import app.coroutines.Preconditions;

import checks.Assertions;

import collections.Maps;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;

import credentials.CredentialFailure;
import credentials.DataResult;

import domerrors.DomError;

import domexceptions.DomCredentialException;

import elevation.ElevationOverlay;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import kotlin.jvm.functions.Function2;

import java.util.concurrent.Future;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import kotlinx.coroutines.CoroutineStart;

import androidx.work.Logger;

import logs.TaggedLogger;

import media.MediaSessionHolder;

import nodes.BooleanNode;
import nodes.ChildrenNode;
import nodes.DoubleNode;
import nodes.LeafNode;
import nodes.LongNode;
import nodes.Node;
import nodes.Record;
import nodes.StringNode;

import parsing.ParseFailure;

import setbuilders.BackedSet;
import setbuilders.BackingMap;

import shape.ShapeDrawable;
import shape.ShapeState;

import signinhelpers.SignInHelper;

import streaming.BlockStream;

import streams.StreamHandle;

import support.Failures;
import support.Label;

import workdb.WorkDatabasePaths;

public abstract class AppUtils {

    public static MediaSessionHolder cache;

    public static FirebaseAnalytics analytics;

    /**
     * Appends count question marks separated by commas, with no trailing comma: count 3 gives
     * ?,?,? and a count of 0 or less appends nothing.
     */
    public static final void appendPlaceholders(int count, StringBuilder sb) {
        for (int i = 0; i < count; i++) {
            sb.append("?");
            if (i < count - 1) {
                sb.append(",");
            }
        }
    }

    public AppUtils() {
        new ConcurrentHashMap<>();
    }

    /**
     * Calls build on the backing map before reading its size, then returns the same set when the
     * size is above zero and the shared BackedSet.EMPTY otherwise.
     */
    public static BackedSet keepIfHasChildren(BackedSet set) {
        BackingMap backing = set.backing;
        backing.build();
        return backing.size > 0 ? set : BackedSet.EMPTY;
    }

    /**
     * 1 selects a cut corner, and 0 or any other value selects a rounded corner.
     */
    public static CornerTreatment createTypeHandler(int i) {
        if (i != 0) {
            return i != 1 ? new RoundedCornerTreatment() : new CutCornerTreatment();
        }
        return new RoundedCornerTreatment();
    }

    /**
     * Maps a full credential DOM exception type string to a DomError code from 0 to 28, in the
     * order of the checks below. It builds the failure through DomCredentialException.from with
     * the message and a template holding code 26, the code the unknown-error type also maps to.
     * Matching is exact and case-sensitive. A type that matches none throws ParseFailure, which
     * the catch turns into a plain DataResult carrying the original type and message. The type
     * must not be null, since the first check calls equals on it.
     */
    public static CredentialFailure createDomException(String type, String message) {
        try {
            DomError unknownError = new DomError(26);
            DomCredentialException template = new DomCredentialException(unknownError, null);

            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(0), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(1), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(2), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(3), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(4), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(5), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(6), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(7), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(8), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(9), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(10), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(11), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(12), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(13), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(14), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(15), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(16), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(17), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(18), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(19), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(20), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(21), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(22), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(23), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(24), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(25), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(26), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(27), message, template);
            else
            if (type.equals("androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR"))
                return (CredentialFailure) DomCredentialException.from(new DomError(28), message, template);
            else
                throw new ParseFailure();
        } catch (ParseFailure failure) {
            return new DataResult(type, message);
        }
    }

    /**
     * Subclasses supply these factories, each building a Typeface from a different source: a font
     * family resource entry, an array of FontInfo, or Resources.
     */
    public abstract Typeface createFromFontInfo(Context context, FontFamilyFilesResourceEntry entry, Resources resources, int style);

    public abstract Typeface createFromFontFiles(Context context, FontInfo[] fonts, int i);

    public abstract Typeface createFromResources(Context context, Resources resources, int i, String str);

    /**
     * The base version always throws IllegalStateException, so only a subclass that overrides it
     * can build a typeface from a list.
     */
    public Typeface createTypefaceWithFallback(Context context, List list, int i) {
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    public abstract void applyFonts(ArrayList arrayList);

    // Only formats the message; nothing is written to the log.
    public static void debugLog(Object obj, String tag, String value) {
        // Debug priority is 3, and the tag is prefixed with TRuntime. before the check.
        if (Log.isLoggable("TRuntime.".concat(tag), 3)) {
            String.format(value, obj);
        }
    }

    /**
     * Logs at error priority (6) under the TRuntime.-prefixed tag, only when that tag is loggable
     * at that level; the exception is passed along so its stack trace is written.
     */
    public static void logError(Exception e, String tag, String value) {
        if (Log.isLoggable("TRuntime.".concat(tag), 6)) {
            Log.e("TRuntime.".concat(tag), value, e);
        }
    }

    // Approximate byte size of a leaf node, including its chain of priorities.
    public static long estimateNodeSize(LeafNode node) {
        long length;
        // Base sizes are 8 for double and long, 4 for boolean, and string length plus 2 for
        // strings. Any other leaf type is reported through Failures.unexpectedClass and counts as
        // 0, and its priority is not added.
        if ((node instanceof DoubleNode) || (node instanceof LongNode)) {
            length = 8L;
        } else if (node instanceof BooleanNode) {
            length = 4L;
        } else if (node instanceof StringNode) {
            length = ((StringNode) node).value.length() + 2L;
        } else {
            Failures.unexpectedClass(node.getClass(), "Unknown leaf node type: ");
            return 0L;
        }
        // A non-empty priority adds 24 plus its own estimate, recursing down the priority chain. A
        // string leaf "abc" (5) with a long priority whose own priority is empty totals 5 + 24 + 8
        // = 37. The priority must be a LeafNode because of the cast.
        return node.priority.isEmpty() ? length : estimateNodeSize((LeafNode) node.priority) + (length + 24L);
    }

    /**
     * An empty node counts 4 and a leaf uses estimateNodeSize. A children node starts at 1 and
     * adds, per child, its key length plus 4 plus the child's own estimate. A non-empty priority
     * adds 12 more plus the priority's size. Example: one child keyed "a" holding a boolean gives
     * 1 + (1 + 4 + 4) = 10.
     */
    public static long estimateTreeSize(Node node) {
        if (node.isEmpty()) {
            return 4L;
        }
        if (node.isLeafNode()) {
            return estimateNodeSize((LeafNode) node);
        }
        boolean isChildren = node instanceof ChildrenNode;
        // Past the empty and leaf cases the node is expected to be a ChildrenNode; the check's
        // message carries the actual class name.
        Assertions.check("Unexpected node type: ".concat(String.valueOf(node.getClass())), isChildren);
        Iterator iterator = node.iterator();
        long j = 1;
        while (iterator.hasNext()) {
            Record record = (Record) iterator.next();
            j = j + record.key.name.length() + 4L + estimateTreeSize(record.node);
        }
        return !node.getPriority().isEmpty() ? estimateNodeSize((LeafNode) node.getPriority()) + (j + 12L) : j;
    }

    /**
     * Returns the result of a future that must already be done, which Preconditions.checkState
     * verifies first. An InterruptedException does not end the wait: it is remembered and get is
     * retried. The thread's interrupt flag is set again before returning or rethrowing, so callers
     * still see the interruption. Any other failure from get, such as ExecutionException, is
     * rethrown as is.
     */
    public static Object getUninterruptibly(Future future) throws ExecutionException {
        Preconditions.checkState(future, "Future was expected to be done: %s", future.isDone());
        boolean interrupted = false;
        while (true) {
            try {
                Object obj = future.get();
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return obj;
            } catch (InterruptedException unused) {
                interrupted = true;
            } catch (Throwable e) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw e;
            }
        }
    }

    /**
     * Builds a GoogleSignInResult from the result Intent. An account extra means success;
     * otherwise the status extra is used, and an INTERNAL_ERROR status stands in when the intent
     * or that extra is missing.
     */
    public static Task getSignInTask(Intent intent) {
        GoogleSignInResult sign;
        TaggedLogger logger = SignInHelper.LOGGER;
        Status status = new Status(CommonStatusCodes.INTERNAL_ERROR);
        if (intent == null) {
            sign = new GoogleSignInResult(null, status);
        } else {
            Status status2 = (Status) intent.getParcelableExtra("googleSignInStatus");
            GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) intent.getParcelableExtra("googleSignInAccount");
            if (googleSignInAccount != null) {
                sign = new GoogleSignInResult(googleSignInAccount, Status.RESULT_SUCCESS);
            } else {
                if (status2 != null) {
                    status = status2;
                }
                sign = new GoogleSignInResult(null, status);
            }
        }
        Status status3 = sign.getStatus();
        // The task succeeds only when status3.isSuccess() holds and an account is present. Otherwise it
        // fails with an exception made from the status.
        return (!status3.isSuccess() || sign.getSignInAccount() == null) ? Tasks.forException(ApiExceptionUtil.fromStatus(status3)) : Tasks.forResult(sign.getSignInAccount());
    }

    /**
     * Wraps a BlockStream over the given coroutine context and suspend function, using
     * CoroutineStart.DEFAULT, in a StreamHandle.
     */
    public static StreamHandle loadWithGlide(CoroutineContext contextChain, Function2 suspendFunction2) {
      StreamHandle w = StreamHandle.of(new BlockStream(contextChain, CoroutineStart.DEFAULT, suspendFunction2));
      return w;
    }

    /**
     * Linear interpolation from f toward f2 by the fraction f3: 0 gives f, 1 gives f2, and
     * lerp(10, 20, 0.25) gives 0.25*20 + 0.75*10 = 12.5. f3 is not clamped, so values outside 0 to
     * 1 extrapolate.
     */
    public static float lerp(float f, float f2, float f3) {
        return f3 * f2 + (1.0f - f3) * f;
    }

    /**
     * Moves the work database out of the default database directory into the no-backup files
     * directory, together with its companion files. Nothing happens unless the main database file
     * exists at the old path.
     */
    public static final void migrateWorkDatabase(Context context) {
        Map map;

        File databasePath = context.getDatabasePath("androidx.work.workdb");
        if (databasePath.exists()) {
            Logger reference = Logger.get();
            String tag = WorkDatabasePaths.TAG;
            File databasePath2 = context.getDatabasePath("androidx.work.workdb");
            File noBackupFilesDir = new File(context.getNoBackupFilesDir(), "androidx.work.workdb");
            String[] suffixes = WorkDatabasePaths.EXTRA_FILES;
            // The map capacity comes from Maps.capacity for the suffix count, raised to at least
            // 16.
            int capacity = Maps.capacity(suffixes.length);
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
            for (String str : suffixes) {
                // Each suffix is appended to the full path string, so every companion file keeps
                // the database's base name in both directories.
                linkedHashMap.put(new File(databasePath2.getPath() + str), new File(noBackupFilesDir.getPath() + str));
            }
            // The main database entry is put after the suffixed files, so LinkedHashMap ordering
            // moves the companion files first and the main file last. With no suffixes, only the
            // main file is mapped.
            if (linkedHashMap.isEmpty()) {
                map = Collections.singletonMap(databasePath2, noBackupFilesDir);
            } else {
                LinkedHashMap linkedHashMap2 = new LinkedHashMap(linkedHashMap);
                linkedHashMap2.put(databasePath2, noBackupFilesDir);
                map = linkedHashMap2;
            }
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                File file = (File) entry.getKey();
                File file2 = (File) entry.getValue();
                // Source files that do not exist are skipped. An existing target only triggers a
                // warning before renameTo is tried, and the loop goes on to the next entry
                // whatever renameTo returns.
                if (file.exists()) {
                    if (file2.exists()) {
                        Logger.get().warning(WorkDatabasePaths.TAG, "Over-writing contents of ".concat(String.valueOf(file2)));
                    }
                    if (file.renameTo(file2)) {
                        file.toString();
                        file2.toString();
                    } else {
                        file.toString();
                        file2.toString();
                    }
                    Logger reference2 = Logger.get();
                    String tag2 = WorkDatabasePaths.TAG;
                }
            }
        }
    }

    /**
     * Empty nodes count 0 and leaves count 1; a children node sums its children recursively, so
     * two leaf children and one empty child give 2. Priorities are not counted.
     */
    public static int countLeaves(Node node) {
        if (node.isEmpty()) {
            return 0;
        }
        if (node.isLeafNode()) {
            return 1;
        }
        boolean isChildren = node instanceof ChildrenNode;
        Assertions.check("Unexpected node type: ".concat(String.valueOf(node.getClass())), isChildren);
        Iterator iterator = node.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            i += countLeaves(((Record) iterator.next()).node);
        }
        return i;
    }

    /**
     * Values of link and continueUrl, matched ignoring case, are parsed as URIs and their own
     * parameters merged in recursively; those two keys are not stored. For example, an outer query
     * a=1 whose link value has the query b=2 yields {a=1, b=2}. A later put overwrites an earlier
     * value with the same name. An exception stops only the call it occurs in, which returns what
     * it has gathered so far.
     */
    public static HashMap parseQueryParameters(Uri uri) {
        HashMap map = new HashMap();
        try {
            for (String str : uri.getQueryParameterNames()) {
                if (str.equalsIgnoreCase("link") || str.equalsIgnoreCase("continueUrl")) {
                    map.putAll(parseQueryParameters(Uri.parse(uri.getQueryParameter(str))));
                } else {
                    String queryParameter = uri.getQueryParameter(str);
                    if (queryParameter != null) {
                        map.put(str, queryParameter);
                    }
                }
            }
        } catch (Exception unused) {
        }
        return map;
    }

    /**
     * Returns a new LinkedHashSet holding the input's elements in iteration order followed by
     * element, leaving the input set unchanged. If element is already present, the copy keeps it
     * at its earlier position.
     */
    public static LinkedHashSet addToSet(Set set, Object element) {
        LinkedHashSet linkedHashSet = new LinkedHashSet(Maps.capacity(set.size() + 1));
        linkedHashSet.addAll(set);
        linkedHashSet.add(element);
        return linkedHashSet;
    }

    /**
     * Works only when the shape has an enabled elevation overlay. It sums getElevation over every
     * View ancestor, so ancestors at 2 and 4 give 6, and stores the sum as the shape's parent
     * elevation. refreshElevation runs only when the sum differs from the stored value, so an
     * unchanged hierarchy skips the refresh.
     */
    public static void updateElevation(View view, ShapeDrawable drawable) {
        ElevationOverlay overlay = drawable.state.elevationOverlay;
        if (overlay == null || !overlay.enabled) {
            return;
        }
        float f = 0.0f;
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            f += ((View) parent).getElevation();
            parent = parent.getParent();
        }
        ShapeState state = drawable.state;
        if (state.parentElevation != f) {
            state.parentElevation = f;
            drawable.refreshElevation();
        }
    }

    /**
     * Uses getClass().getSimpleName(), so obj must not be null.
     */
    public static Label simpleNameOf(Object obj) {
        return new Label(obj.getClass().getSimpleName());
    }
}

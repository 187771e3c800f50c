/*
 * Connects app code to a remote update service: requestUpdateInfo2 queues a request on the
 * service's connector and returns a Task, and startUpdateFlow launches the update PendingIntent
 * carried by a token. The request path builds two RequestTask objects that share one
 * TaskCompletionSource. It posts the outer one to the connector's handler and returns that
 * source's task at once, so results arrive asynchronously. When the service has no connector, the
 * returned task fails straight away and nothing is posted.
 */
package app.util;

import activityresult.IntentLauncher;
import activityresult.IntentRequest;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.t_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import playcore.PlayLogger;
import playcore.ServiceConnector;

public final class AppUpdateManager {

    public final UpdateService service;

    public final Context context;

    public AppUpdateManager(UpdateService updateService, Context context) {
        new Handler(Looper.getMainLooper());
        this.service = updateService;
        this.context = context;
    }

    /**
     * Does nothing if the token or launcher is null, if the token has no update intent, or if its
     * flow already started; flowStarted is set before launching, so each token launches at most
     * one flow.
     */
    public static void startUpdateFlow(ListTypeToken listTypeToken, IntentLauncher launcher, UpdateOptions options) {
        if (listTypeToken != null && launcher != null) {
            PendingIntent pendingIntent = listTypeToken.updateIntent;
            if (pendingIntent != null && !listTypeToken.flowStarted) {
                listTypeToken.flowStarted = true;
                PendingIntent pendingIntent2 = listTypeToken.updateIntent;
                if (pendingIntent2 == null) {
                    pendingIntent2 = null;
                }
                launcher.launch(new IntentRequest(pendingIntent2.getIntentSender(), null, 0, 0));
            }
        }
    }

    public final Task requestUpdateInfo2() {
        String packageName = this.context.getPackageName();
        PlayLogger logger = UpdateService.LOGGER;
        UpdateService updateService = this.service;
        ServiceConnector connector = updateService.connector;
        // With no connector, the error is logged at Log.ERROR priority (6), and the task fails
        // with a t_2 built from -9.
        if (connector == null) {
            Object[] args = {-9};
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore", PlayLogger.format(logger.prefix, "onError(%d)", args));
            }
            return Tasks.forException(new t_2(-9));
        }
        logger.info("requestUpdateInfo(%s)", packageName);
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        // The inner task (kind 0) makes the remote call, and the outer task (kind 1) registers the
        // shared completion source with the connector before dispatching the inner one, so both
        // settle the same task the caller receives.
        RequestTask request = new RequestTask(updateService, taskCompletionSource, packageName, taskCompletionSource);
        RequestTask queued = new RequestTask(connector, taskCompletionSource, taskCompletionSource, request);
        connector.handler().post(queued);
        return taskCompletionSource.getTask();
    }
}

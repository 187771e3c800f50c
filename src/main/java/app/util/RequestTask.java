/*
 * A ServiceTask whose execute runs one of two jobs, chosen by the constructor that built it. A
 * kind 0 task makes the remote requestUpdateInfo call on the update service and passes an
 * UpdateCallback that holds the completion source. A kind 1 task holds the connector's lock while
 * it registers that source as pending, attaches a completion listener and bumps the bind count. It
 * then dispatches the kind 0 task it wraps, so the call reaches the service through the connector.
 */
package app.util;

import android.os.RemoteException;
import android.util.Log;

import app.dispatch.Channel;

import com.google.android.gms.tasks.TaskCompletionSource;

import playcore.PlayLogger;
import playcore.ServiceConnector;
import playcore.ServiceTask;

public final class RequestTask extends ServiceTask {
    // 0 sends the update info request, 1 queues a request on the service connector.
    public final int kind;

    public final Object target;

    public final Object argument;

    public final TaskCompletionSource completion;

    /**
     * Here argument is the package name being queried, and completion is the source handed to
     * UpdateCallback and failed on RemoteException.
     */
    public RequestTask(UpdateService updateService, TaskCompletionSource taskCompletionSource, String str, TaskCompletionSource taskCompletionSource2) {
        super(taskCompletionSource);
        this.kind = 0;
        this.target = updateService;
        this.argument = str;
        this.completion = taskCompletionSource2;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                {
                    TaskCompletionSource source = this.completion;
                    UpdateService updateService = (UpdateService) this.target;
                    String packageName = (String) this.argument;
                    try {
                        updateService.connector.service.requestUpdateInfo(updateService.callerPackage, UpdateService.extrasFor(updateService, packageName), new UpdateCallback(updateService, source, packageName));
                    } catch (RemoteException e) {
                        PlayLogger logger = UpdateService.LOGGER;
                        Object[] args = {packageName};
                        if (Log.isLoggable("PlayCore", 6)) {
                            Log.e("PlayCore", PlayLogger.format(logger.prefix, "requestUpdateInfo(%s)", args), e);
                        }
                        source.trySetException(new RuntimeException(e));
                    }
                    return;
                }
            default:
                synchronized (((ServiceConnector) this.target).lock) {
                    ServiceConnector connector = (ServiceConnector) this.target;
                    TaskCompletionSource source = this.completion;
                    connector.pendingTasks.add(source);
                    source.getTask().addOnCompleteListener(new Channel(14, connector, source));
                    // getAndIncrement returns the count from before this task, so the message is
                    // logged only when an earlier task already incremented it.
                    if (((ServiceConnector) this.target).bindCount.getAndIncrement() > 0) {
                        ((ServiceConnector) this.target).logger.info("Already connected to the service.");
                    }
                    ServiceConnector.dispatch((ServiceConnector) this.target, (RequestTask) this.argument);
                }
                return;
        }
    }

    public RequestTask(ServiceConnector connector, TaskCompletionSource taskCompletionSource, TaskCompletionSource taskCompletionSource2, RequestTask requestTask) {
        super(taskCompletionSource);
        this.kind = 1;
        this.target = connector;
        this.completion = taskCompletionSource2;
        this.argument = requestTask;
    }
}

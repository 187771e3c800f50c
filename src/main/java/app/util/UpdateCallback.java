/*
 * Binder callback stub registered under the IAppUpdateServiceCallback descriptor through
 * attachInterface. It keeps the UpdateService in both owner and service, along with a logger
 * tagged OnRequestInstallCallback and the completion source of its request.
 */
package app.util;

import com.google.android.gms.tasks.TaskCompletionSource;

import playcore.CallbackStub;
import playcore.PlayLogger;

public final class UpdateCallback extends CallbackStub {

    public final UpdateService owner;

    public final UpdateService service;

    public final PlayLogger logger;

    public final TaskCompletionSource completion;

    public UpdateCallback(UpdateService updateService, TaskCompletionSource taskCompletionSource, String packageName) {
        this.owner = updateService;
        PlayLogger playLogger = new PlayLogger("OnRequestInstallCallback");
        this.service = updateService;
        attachInterface(this, "com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
        this.logger = playLogger;
        this.completion = taskCompletionSource;
    }
}

/*
 * Completion callback for a Firebase Task with no result value. On success it logs at debug level;
 * on failure it logs at error level with the task's exception. Both messages carry the caller's
 * code.
 */
package completion;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Logs how a save of the signed-in user's profile ended. The code tells which path saved: 17 after
 * a failed read, 18 over an existing record, 19 for a new one.
 */
public final class ActivityCompleteListener implements OnCompleteListener<Void> {
    private final Activity activity;
    private final int code;

    public ActivityCompleteListener(Activity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // The tag is the simple class name of whichever activity was passed in, so the log line
        // shows which screen started the save.
        String tag = activity.getClass().getSimpleName();
        if (task.isSuccessful()) {
            Log.d(tag, "User profile saved (" + code + ")");
        } else {
            Log.e(tag, "Saving the user profile failed (" + code + ")", task.getException());
        }
    }
}

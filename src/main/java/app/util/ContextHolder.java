/*
 * Holds one Context fixed at construction.
 */
package app.util;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;

public final class ContextHolder {

    public final Context context;

    // Mode 1 keeps the application context instead of the given one.
    public ContextHolder(Context context, int mode) {
        switch (mode) {
            case 1:
                {
                    Preconditions.checkNotNull(context);
                    Context applicationContext = context.getApplicationContext();
                    Preconditions.checkNotNull(applicationContext);
                    this.context = applicationContext;
                    return;
                }
            // Every mode other than 1 stores the argument as given, without null checks.
            default:
                this.context = context;
                return;
        }
    }
}

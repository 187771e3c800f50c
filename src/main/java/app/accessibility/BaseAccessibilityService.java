/*
 * Abstract base for this app's accessibility services, with a shared zero flag value.
 */
package app.accessibility;

import android.accessibilityservice.AccessibilityService;

public abstract class BaseAccessibilityService extends AccessibilityService {

    public static final int DEFAULT_FLAGS = 0;
}

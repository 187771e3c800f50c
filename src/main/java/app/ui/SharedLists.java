package app.ui;

import java.util.Collections;
import java.util.List;

/**
 * A process-wide list that starts empty. Any code may reassign it.
 */
public abstract class SharedLists {
    public static List items;

    static {
        items = Collections.emptyList();
    }
}

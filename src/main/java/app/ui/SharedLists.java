package app.ui;

import java.util.List;

import qi.o_2;

/**
 * A process-wide list that starts as o_2.a. Any code may reassign it.
 */
public abstract class SharedLists {
    public static List items;

    static {
        items = o_2.a;
    }
}

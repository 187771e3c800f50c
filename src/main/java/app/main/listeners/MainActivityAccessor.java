package app.main.listeners;

import functions.Function0;

import me.obratix.obratix.ui.main.MainActivity;

/**
 * Calls one activity getter chosen by index on every invoke; nothing is cached.
 */
public final class MainActivityAccessor implements Function0 {
    public final int index;
    public final MainActivity activity;

    public MainActivityAccessor(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Object value;
        switch (index) {
            case 0: {
                Object str = activity.e();
                value = str;
                break;
            }
            case 1: {
                Object str2 = activity.k();
                value = str2;
                break;
            }
            // Any index other than 0 or 1 ends up here.
            default: {
                Object str3 = activity.f();
                value = str3;
                break;
            }
        }
        return value;
    }
}

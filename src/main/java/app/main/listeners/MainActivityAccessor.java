package app.main.listeners;

import kotlin.jvm.functions.Function0;

import me.obratix.obratix.ui.main.MainActivity;

/**
 * Calls one activity getter chosen by index on every invoke; nothing is cached. These are the
 * producers of MainActivity's view model: 0 its factory, 1 its store, any other its creation
 * extras.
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
                Object str = activity.getDefaultViewModelProviderFactory();
                value = str;
                break;
            }
            case 1: {
                Object str2 = activity.getViewModelStore();
                value = str2;
                break;
            }
            // Any index other than 0 or 1 ends up here.
            default: {
                Object str3 = activity.getDefaultViewModelCreationExtras();
                value = str3;
                break;
            }
        }
        return value;
    }
}

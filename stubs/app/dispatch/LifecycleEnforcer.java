/*
 * Stand-in for ViewPager2's FragmentStateAdapter.FragmentMaxLifecycleEnforcer, which the served
 * viewpager2 keeps package-private: only the member that the switch classes DataChangeTask and
 * PageChangeDispatcher call in their kind 0, which nothing in the app constructs.
 */
package app.dispatch;

public class LifecycleEnforcer {
    /**
     * Empty here, whereas ViewPager2's enforcer sets fragments' max lifecycle.
     */
    public void update(boolean dataSetChanged) {
    }
}

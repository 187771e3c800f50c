/*
 * Gives one float rate to every listener registered on the source's state, on whichever thread
 * runs it. Kind 0 calls a on each listener and any other kind calls e. Both pass the state's
 * instance along with the rate.
 */
package app.listeners2;

import java.util.Iterator;

public final class RateChangeNotifier implements Runnable {
    public final float rate;
    public final RateSource source;
    public final int kind;

    public RateChangeNotifier(RateSource source, float f, int i) {
        this.kind = i;
        this.source = source;
        this.rate = f;
    }

    @Override
    public final void run() {
        int i = this.kind;
        RateSource rateSource = this.source;
        switch (i) {
            case 0:
                // The listener collection is read when run executes, not when the task was
                // created.
                bh.h playerState = rateSource.state;
                Iterator it = playerState.getListeners().iterator();
                while (it.hasNext()) {
                    ((yg.a_2) it.next()).a(playerState.getInstance(), this.rate);
                }
                return;
            default:
                bh.h playerState2 = rateSource.state;
                Iterator it2 = playerState2.getListeners().iterator();
                while (it2.hasNext()) {
                    ((yg.a_2) it2.next()).e(playerState2.getInstance(), this.rate);
                }
                return;
        }
    }
}

/*
 * Returns one of two objects held in a TaggedHolder: the MessageDisplay in first for kind 0, and
 * the RenderConfig in second for any other kind. Each value passes through Checks.requireProvided
 * before it is returned.
 */
package app.inappmessaging.factory;

import app.checks.Checks;
import app.engine.RenderConfig;
import app.inappmessaging.core.MessageDisplay;
import app.inject.InstanceProvider;
import app.integration.TaggedHolder;

public final class DisplayProvider implements InstanceProvider {
    public final int kind;
    public final TaggedHolder container;

    public DisplayProvider(TaggedHolder container, int kind) {
        this.kind = kind;
        this.container = container;
    }

    @Override
    public Object get() {
        // The default branch covers every nonzero kind, not just 1.
        switch (this.kind) {
            default:
                RenderConfig render = (RenderConfig) this.container.second;
                Checks.requireProvided(render);
                return render;
            case 0:
                MessageDisplay display = (MessageDisplay) this.container.first;
                Checks.requireProvided(display);
                return display;
        }
    }
}

/*
 * Holds two shared constants: a kind-0 ServiceFactory and a w_2 built from 9.
 */
package app.runtime;

import ma.w_2;

public final class Defaults {
    public static final ServiceFactory ZERO_FACTORY = new ServiceFactory(0);

    public static final w_2   NINE_FACTORY = new w_2(9);
}

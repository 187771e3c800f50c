/*
 * Publishes a one-element array holding an integer resource id as a static constant.
 */
package support;

public abstract class Styleables {
    public static final int[] ids = {
        2130969056
    };
}

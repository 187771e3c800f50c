/*
 * Callback that receives one untyped result and returns nothing.
 */
package app.functional;

public interface ResultConsumer {
    void accept(Object result);
}

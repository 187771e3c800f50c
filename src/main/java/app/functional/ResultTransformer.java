/*
 * Function that maps one untyped result to another untyped value.
 */
package app.functional;

public interface ResultTransformer {
    Object apply(Object result);
}

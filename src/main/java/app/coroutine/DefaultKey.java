/*
 * Stateless element key, used through its one shared instance.
 */
package app.coroutine;

public final class DefaultKey implements ElementKey {
    public static final DefaultKey instance = new DefaultKey();
}

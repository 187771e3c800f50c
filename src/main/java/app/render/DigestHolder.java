/*
 * Pairs a MessageDigest with its own state checker, which getResult exposes as a pooled object.
 */
package app.render;

import java.security.MessageDigest;

public final class DigestHolder implements pooling.PooledObject {

     public final pooling.StateChecker result = new pooling.StateChecker();
     public final MessageDigest digest;

     public DigestHolder(MessageDigest digest) {
        this.digest = digest;
    }

    @Override
    public final pooling.StateChecker getResult() {
        return result;
    }
}

/*
 * Gives the platform random source as the calling thread's own ThreadLocalRandom, looked up fresh
 * on each call.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.platform.PlatformRandom;

public final class SharedRandom extends PlatformRandom {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}

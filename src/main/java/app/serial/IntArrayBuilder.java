/*
 * Growable int buffer whose build returns a plain int array copy trimmed to the current size.
 */
package app.serial;

import java.util.Arrays;

public final class IntArrayBuilder extends PrimitiveArrayBuilder {
    public int[] buffer;
    public int size;

    @Override
    public final void ensureCapacity(int requestedSize) {
        if (buffer.length < requestedSize) {
            int newSize = buffer.length * 2;
            buffer = Arrays.copyOf(buffer, requestedSize < newSize ? newSize : requestedSize);
        }
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public Object build() {
        // Because build returns a copy, later writes to the buffer do not change arrays already
        // built.
        return Arrays.copyOf(buffer, size);
    }

}

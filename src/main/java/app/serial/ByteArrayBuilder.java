/*
 * Growable byte buffer whose build result is a boxed copy trimmed to the filled size.
 */
package app.serial;

import java.util.Arrays;

public final class ByteArrayBuilder extends PrimitiveArrayBuilder {
    public byte[] buffer;
    public int size;

    @Override
    public final void ensureCapacity(int requestedSize) {
        // Grows to the larger of double the length or the requested size; for example, length 8
        // asked for 10 gives 16, and asked for 20 gives 20.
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
        return new stdlib.ByteArrayBox(Arrays.copyOf(buffer, size));
    }
}

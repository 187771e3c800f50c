/*
 * Singleton serializer that reads and writes a short through the decoder and encoder, and
 * describes itself as a primitive named kotlin.Short.
 */
package app.serial;

import app.dispatch2.PrimitiveKind;
import app.dispatch2.TypeDescriptor;
import decoding.Decoder;
import encoding.Encoder;
import serialization.Serializer;

public final class ShortSerializer implements Serializer {
    public static final ShortSerializer INSTANCE;
    public static final PrimitiveDescriptor descriptor;

    static {
        INSTANCE = new ShortSerializer();
        descriptor = new PrimitiveDescriptor("kotlin.Short", PrimitiveKind.SHORT);
    }

    @Override
    public Object deserialize(Decoder decoder) {
        return decoder.decodeShort();
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        // Accepts any Number and narrows it, so an Integer of 70000 is written as 4464.
        encoder.encodeShort(((Number) obj).shortValue());
    }

    @Override
    public TypeDescriptor getDescriptor() {
        return descriptor;
    }
}

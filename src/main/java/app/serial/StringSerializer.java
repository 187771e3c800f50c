/*
 * Singleton serializer for strings that hands values straight to the decoder and encoder, and
 * describes itself as the primitive kotlin.String.
 */
package app.serial;

import app.dispatch2.PrimitiveKind;
import app.dispatch2.TypeDescriptor;
import decoding.Decoder;
import encoding.Encoder;
import serialization.Serializer;

public final class StringSerializer implements Serializer {
    public static final StringSerializer INSTANCE;
    public static final PrimitiveDescriptor descriptor;

    static {
        INSTANCE = new StringSerializer();
        descriptor = new PrimitiveDescriptor("kotlin.String", PrimitiveKind.STRING);
    }

    @Override
    public Object deserialize(Decoder decoder) {
        return decoder.decodeString();
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        // The cast rejects a value that is not a String with a ClassCastException.
        encoder.encodeString((String) obj);
    }

    @Override
    public TypeDescriptor getDescriptor() {
        return descriptor;
    }
}

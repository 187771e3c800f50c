/*
 * Holder that exposes one serializer as its only child. deserialize, serialize and getDescriptor
 * each throw IllegalStateException, so the wrapper is usable only where child serializers are
 * queried.
 */
package app.serial;

import app.dispatch2.TypeDescriptor;
import decoding.Decoder;
import encoding.Encoder;
import serialization.Serializer;

public final class WrappingSerializer implements SerializerGroup {
    public final Serializer serializer;

    public WrappingSerializer(Serializer serializer) {
        this.serializer = serializer;
    }

    @Override
    public Object deserialize(Decoder decoder) {
        throw new IllegalStateException("unsupported");
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        throw new IllegalStateException("unsupported");
    }

    @Override
    public Serializer[] childSerializers() {
        // A new one-element array is built on each call, so changing it does not affect the
        // wrapper.
        return new Serializer[]{serializer};
    }

    @Override
    public TypeDescriptor getDescriptor() {
        throw new IllegalStateException("unsupported");
    }
}

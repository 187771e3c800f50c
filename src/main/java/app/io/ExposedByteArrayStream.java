/*
 * ByteArrayOutputStream whose getBuffer returns the internal array itself; only the first size()
 * bytes are written data.
 */
package app.io;

import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayStream extends ByteArrayOutputStream {

    public final byte[] getBuffer() {
        byte[] buffer = this.buf;
        buffer.getClass();
        return buffer;
    }

    public ExposedByteArrayStream(int size) {
        super(size);
    }
}

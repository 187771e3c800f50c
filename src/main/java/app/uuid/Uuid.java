/*
 * Stores a 128-bit identifier as two longs, and sorts, compares and hashes it by those halves.
 * toString writes the usual dashed hex form.
 */
package app.uuid;

import codec.HexCodec;

import java.io.Serializable;

import text.Utf8Charset;

public final class Uuid implements Comparable, Serializable {
    public static final Uuid NIL = new Uuid(0,0);

    public final long mostSigBits;

    public final long leastSigBits;

    public Uuid(long msbs, long lsbs) {
        mostSigBits = msbs;
        leastSigBits = lsbs;
    }

    @Override
    public int compareTo(Object object) {
        // The parameter is cast to Uuid, so comparing with any other type throws
        // ClassCastException.
        Uuid val = (Uuid)object;
        // The high halves decide first, and the low halves settle ties. Both are compared
        // unsigned, so 0x8000000000000000 sorts above 0x7FFFFFFFFFFFFFFF even though it is
        // negative as a signed long.
        if (this.mostSigBits != val.mostSigBits) {
            return Long.compareUnsigned(this.mostSigBits, val.mostSigBits);
        } else {
            return Long.compareUnsigned(this.leastSigBits, val.leastSigBits);
        }
    }

    @Override
    public boolean equals(Object point) {
        if (this == point) {
            return true;
        }
        if (!(point instanceof Uuid)) {
            return false;
        }
        Uuid posn = (Uuid)point;
        return this.mostSigBits == posn.mostSigBits && this.leastSigBits == posn.leastSigBits;
    }

    @Override
    public int hashCode() {
        // XOR of the halves, then folded to an int by Long.hashCode. Equal halves give 0, so, for
        // example, (5,5) and (9,9) share hash 0.
        long hilo = mostSigBits ^ leastSigBits;
        return Long.hashCode(hilo);
    }

    @Override
    public String toString() {
        // 8-4-4-4-12 hex digits separated by dashes (45 is '-')
        byte[] bytes = new byte[36];
        HexCodec.writeHex(mostSigBits, bytes, 0, 0, 4);
        // The dashes at 8, 13, 18 and 23 leave hex runs of 8, 4, 4, 4 and 12 characters, filling
        // all 36 bytes.
        bytes[8] = 45;
        HexCodec.writeHex(mostSigBits, bytes, 9, 4, 6);
        bytes[13] = 45;
        HexCodec.writeHex(mostSigBits, bytes, 14, 6, 8);
        bytes[18] = 45;
        HexCodec.writeHex(leastSigBits, bytes, 19, 0, 2);
        bytes[23] = 45;
        HexCodec.writeHex(leastSigBits, bytes, 24, 2, 8);
        return new String(bytes, Utf8Charset.UTF_8);
    }
}

/*
 * Wraps raw path bytes. Equality, hashing and ordering all go to the RawPath, so two FilePaths are
 * equal exactly when their bytes are. getSegments and driveLetter read bytes directly, and resolve
 * normalizes a child string and joins it through PathSupport.
 */
package io.path

import io.path.internal.PathSupport
import java.io.File

class FilePath(@JvmField val path: RawPath) : Comparable<FilePath> {
    final override fun compareTo(other: FilePath): Int {
        return this.path.compareTo(other.path)
    }

    // Splits the path into its parts after the root prefix, on '/' and '\'.
    fun getSegments(): ArrayList<RawPath> {
        val segments = ArrayList<RawPath>()
        // A prefix length of -1 means no root, so scanning starts at 0. A backslash (92) right
        // after the prefix is skipped.
        var start = PathSupport.prefixLength(this)
        if (start == -1) {
            start = 0
        } else if (start < this.path.size && this.path.byteAt(start).toInt() == 92) {
            start++
        }
        val size = this.path.size
        var segmentStart = start
        for (index in start until size) {
            // Both '/' (47) and '\' (92) split. Example: "a/b//c" gives "a", "b", "" and "c".
            // Empty parts between adjacent separators are kept, and a trailing separator adds
            // nothing.
            if (this.path.byteAt(index).toInt() == 47 || this.path.byteAt(index).toInt() == 92) {
                segments.add(this.path.substring(segmentStart, index))
                segmentStart = index + 1
            }
        }
        if (segmentStart < this.path.size) {
            segments.add(this.path.substring(segmentStart, this.path.size))
        }
        return segments
    }

    // Drive letter of a path such as "C:..." that holds no PathSupport.SEPARATOR, otherwise null.
    fun driveLetter(): Char? {
        // 58 is ':'. "C:" and "C:foo" give 'C', but "1:" gives null.
        if (RawPath.indexOf(this.path, PathSupport.SEPARATOR) == -1 && this.path.size >= 2 && this.path.byteAt(1).toInt() == 58) {
            val letter = this.path.byteAt(0).toInt().toChar()
            if (letter in 'a'..'z' || letter in 'A'..'Z') {
                return letter
            }
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        return other is FilePath && (other as FilePath).path == this.path
    }

    public fun resolve(child: String): FilePath {
        val buffer = PathBuffer()
        buffer.writeUtf8(child)
        return PathSupport.resolve(this, PathSupport.normalize(buffer, false), false)
    }

    override fun hashCode(): Int {
        return this.path.hashCode()
    }

    override fun toString(): String {
        return this.path.utf8()
    }

    companion object {
        /**
         * The platform's File.separator, kept apart from PathSupport.SEPARATOR.
         */
        @JvmField
        val separator: String = File.separator
    }
}

// Stand-in for the Firebase data-transport library's JSON request encoder (not served), reached by
// transport.CctTransportBackendAdapter; writes through Gson.
package json

import java.io.Writer

/** What the JSON encoder is built from; ignoreNulls drops null fields. */
class JsonEncoderConfig(
    val objectEncoders: Map<Class<*>, Any>,
    val valueEncoders: Map<Class<*>, Any>,
    val fallbackEncoder: Any?,
    val ignoreNulls: Boolean
)

/** Writes an object as JSON (through Gson) to writer. */
class JsonEncoderContext(
    val writer: Writer,
    val objectEncoders: Map<Class<*>, Any>,
    val valueEncoders: Map<Class<*>, Any>,
    val fallbackEncoder: Any?,
    val ignoreNulls: Boolean
) {
    private val gson = if (ignoreNulls) com.google.gson.Gson() else com.google.gson.GsonBuilder().serializeNulls().create()

    /**
     * The registered encoders and the fallback are never consulted; Gson's reflection decides
     * every field name and value.
     */
    fun encode(value: Any?): JsonEncoderContext {
        gson.toJson(value, writer)
        return this
    }

    fun finish() {
        writer.flush()
    }
}

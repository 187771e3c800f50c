// Stand-ins for the JSON library's internals that app.integration.TaggedHolder's response-body
// branch uses (the converter's settings, its type reader and its failure).
package json

import jsonstream.TokenReader

/** The converter's settings: 0 leaves the reader's strictness unset. */
class JsonEngine(val strictness: Int = 0)

interface TypeReader {
    fun read(reader: TokenReader): Any?
}

class JsonFailure(message: String, val code: Int) : RuntimeException(message)

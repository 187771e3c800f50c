// Stand-in for the JSON library's token reader as app.integration.TaggedHolder's response-body
// branch uses it: Gson's JsonReader underneath, with 10 for the end of the document.
package jsonstream

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.Reader

class TokenReader(reader: Reader?) {
    val json = JsonReader(reader)
    /**
     * Never applied to json, so the reader keeps Gson's default strictness.
     */
    var strictness = 0

    fun peek(): Int = json.peek().let { if (it == JsonToken.END_DOCUMENT) 10 else it.ordinal }
}

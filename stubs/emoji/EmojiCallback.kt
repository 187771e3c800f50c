// Stand-ins for the emoji processor's internals (androidx.emoji2 keeps them package-private):
// only what app.integration.TaggedHolder's span-collecting callback uses.
package emoji

import android.text.Spannable

interface EmojiCallback<T> {
    fun handle(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean
    fun getResult(): T
}

class EmojiMetadata(val flags: Int)

class MetadataSpan(val metadata: EmojiMetadata)

/** A Spannable that takes the spans. */
class EmojiSpannable(val text: Spannable) {
    fun setSpan(what: Any, start: Int, end: Int, flags: Int) = text.setSpan(what, start, end, flags)
    override fun toString() = text.toString()
}

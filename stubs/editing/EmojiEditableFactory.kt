// Stand-ins for the emoji2 views helper's internals (package-private there): the editable factory
// and the text watcher that app.integration.TaggedHolder attaches to an EditText.
package editing

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class EmojiEditableFactory : Editable.Factory() {
    companion object {
        @JvmField val LOCK = Any()
        @JvmField var instance: EmojiEditableFactory? = null
        @JvmField var watcherClass: Class<*>? = null
    }
}

/**
 * All three callbacks are empty, so typed text gets no emoji processing, unlike emoji2's watcher.
 */
class EmojiTextWatcher(val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}

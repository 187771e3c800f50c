// Stand-in for the relative-time parser's result (a library's internals, not rebuilt here), as
// app.integration.TaggedHolder's parse branch makes it.
package timeparse

import java.time.LocalDateTime

class TimeResult(val time: LocalDateTime, val dateBased: Boolean)

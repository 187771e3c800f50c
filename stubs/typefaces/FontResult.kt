// Stand-ins for the downloadable-fonts internals (androidx core keeps them internal): the fetch
// result and the callback that app.integration.TaggedHolder's delivery branch hands on.
package typefaces

import android.graphics.Typeface

class FontResult(val typeface: Typeface?, val status: Int)

// Stand-in for a library's context provider (internal).
package contexts

import android.content.Context

class ContextService(val context: Context)

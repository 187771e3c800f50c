// Stand-in for WorkManager's database path helper constants (private in the served work-runtime),
// named by the merged class app.util.AppUtils: its log tag and the database's companion files.
package workdb

object WorkDatabasePaths {
    @JvmField
    val TAG = "WM-WrkDbPathHelper"

    @JvmField
    val EXTRA_FILES = arrayOf("-journal", "-shm", "-wal")
}

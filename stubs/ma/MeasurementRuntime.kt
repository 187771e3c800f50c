// Stand-in for the analytics measurement runtime's internals that MultiplexReceiver (kind 3)
// reaches: its logger, flag config and worker scheduler. The measurement SDK is not served.
package ma

/** A flag the runtime's config can be asked about. */
class MeasurementFlag(val name: String)

object MeasurementFlags {
    @JvmField
    val TRIGGER_NOTIFICATIONS = MeasurementFlag("trigger_notifications")
}

/** One log level: messages go to the Android log under "Measurement". */
class LogLevel(val priority: Int) {
    fun log(message: String) {
        android.util.Log.println(priority, "Measurement", message)
    }
}

class MeasurementLogger {
    val warn = LogLevel(android.util.Log.WARN)
    val verbose = LogLevel(android.util.Log.VERBOSE)
}

class MeasurementConfig(private val enabled: Set<String> = emptySet()) {
    /**
     * appId is ignored, and with the default empty set every flag, TRIGGER_NOTIFICATIONS included,
     * reads as off.
     */
    fun isEnabled(appId: String?, flag: MeasurementFlag): Boolean = flag.name in enabled
}

/** Runs tasks one after another on a single worker thread. */
class MeasurementScheduler {
    private val worker = java.util.concurrent.Executors.newSingleThreadExecutor()

    fun runOnWorker(task: Runnable) {
        worker.execute(task)
    }
}

/** A task the runtime runs on its worker; kind names what it does. */
class WorkerTask(val target: Any, val kind: Int) : Runnable {
    /**
     * Empty here, so tasks sent to the worker do nothing.
     */
    override fun run() {}
}

class MeasurementRuntime(
    val logger: MeasurementLogger = MeasurementLogger(),
    val config: MeasurementConfig = MeasurementConfig(),
    val scheduler: MeasurementScheduler = MeasurementScheduler()
) {
    companion object {
        @JvmStatic
        fun checkInitialized(component: Any?) {
            if (component == null) throw IllegalStateException("Component not created")
        }
    }
}

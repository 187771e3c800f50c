/*
 * Routes each broadcast to one of several handlers chosen by subKind, casting target to the type
 * that handler expects. Callers must pair each subKind with a matching target, since no branch
 * checks the cast. Kind 0 turns power, battery and storage actions into true or false on a
 * constraint tracker. Kind 1 forwards a change notice and kind 2 moves the work onto an executor.
 * Kind 3 logs measurement actions and queues worker tasks, kind 4 re-resolves audio capabilities,
 * and any other kind starts video playback.
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import androidx.work.Logger
import i2.PlaybackAttributes
import app.host.ChangeListener
import l2.ReceiveTask
import l2.TaskHolder
import ma.MeasurementFlags
import ma.MeasurementRuntime
import ma.WorkerTask
import me.obratix.obratix.ui.youtubePlayer.YoutubePlayerFragment
import of.AudioCapabilityWatcher
import r2.AudioSupport
import workconstraints.BroadcastConstraintTracker
import java.util.concurrent.Executor

// One receiver type shared by several callers; subKind selects how target is handled
class MultiplexReceiver(
    @JvmField val target: Any,
    @JvmField val subKind: Int
) : BroadcastReceiver() {

    /**
     * This form fixes subKind at 3, the branch that casts target to MeasurementRuntime.
     */
    constructor(io: MeasurementRuntime) : this(io, 3)

    override fun onReceive(context: Context?, intent: Intent?) {
        when (subKind) {
            0 -> {
                val token = target as BroadcastConstraintTracker
                // The tracker's own subKind picks the action pair: 0 for charging, 1 for battery
                // level and anything else for storage.
                when (token.subKind) {
                    0 -> {
                        // A null intent or action returns without emitting anything.
                        val action = intent?.action ?: return
                        Logger.get()
                        // Charging and power-connected both emit true, and their opposites emit
                        // false; any other action is ignored.
                        when (action) {
                            "android.os.action.CHARGING" -> token.emit(true)
                            "android.os.action.DISCHARGING" -> token.emit(false)
                            "android.intent.action.ACTION_POWER_CONNECTED" -> token.emit(true)
                            "android.intent.action.ACTION_POWER_DISCONNECTED" -> token.emit(false)
                        }
                    }
                    1 -> {
                        val action = intent?.action ?: return
                        Logger.get()
                        // Low battery emits false, so BATTERY_LOW followed by BATTERY_OKAY emits
                        // false, then true.
                        when (action) {
                            "android.intent.action.BATTERY_LOW" -> token.emit(false)
                            "android.intent.action.BATTERY_OKAY" -> token.emit(true)
                        }
                    }
                    else -> {
                        val action = intent?.action ?: return
                        Logger.get()
                        when (action) {
                            "android.intent.action.DEVICE_STORAGE_LOW" -> token.emit(false)
                            "android.intent.action.DEVICE_STORAGE_OK" -> token.emit(true)
                        }
                    }
                }
            }
            1 -> (target as ChangeListener).onChange()
            2 -> {
                val holder = target as TaskHolder
                val executor = holder.executor as Executor
                // The task gets this receiver and the context but not the intent, and it runs on
                // the holder's executor.
                executor.execute(ReceiveTask(1, this, context))
            }
            3 -> {
                val io = target as MeasurementRuntime
                // Each logging path first passes the logger or scheduler to checkInitialized.
                if (intent == null) {
                    val logger = io.logger
                    MeasurementRuntime.checkInitialized(logger)
                    logger.warn.log("App receiver called with null intent")
                    return
                }
                when (intent.action) {
                    "com.google.android.gms.measurement.TRIGGERS_AVAILABLE" -> {
                        // Unless the TRIGGER_NOTIFICATIONS flag is enabled, trigger notices return
                        // without logging; batch notices have no such gate.
                        if (!io.config.isEnabled(null, MeasurementFlags.TRIGGER_NOTIFICATIONS)) return
                        val logger = io.logger
                        MeasurementRuntime.checkInitialized(logger)
                        logger.verbose.log("App receiver notified triggers are available")
                        val scheduler = io.scheduler
                        MeasurementRuntime.checkInitialized(scheduler)
                        scheduler.runOnWorker(WorkerTask(io, 11))
                    }
                    "com.google.android.gms.measurement.BATCHES_AVAILABLE" -> {
                        val logger = io.logger
                        MeasurementRuntime.checkInitialized(logger)
                        logger.verbose.log("[sgtm] App Receiver notified batches are available")
                        val scheduler = io.scheduler
                        MeasurementRuntime.checkInitialized(scheduler)
                        scheduler.runOnWorker(WorkerTask(this, 10))
                    }
                    null -> {
                        val logger = io.logger
                        MeasurementRuntime.checkInitialized(logger)
                        logger.warn.log("App receiver called with null action")
                    }
                    else -> {
                        val logger = io.logger
                        MeasurementRuntime.checkInitialized(logger)
                        logger.warn.log("App receiver called with unknown action")
                    }
                }
            }
            4 -> {
                // A sticky broadcast delivers its current value as soon as the receiver is
                // registered, so returning here limits updates to later changes.
                if (isInitialStickyBroadcast) return
                val cc = target as AudioCapabilityWatcher
                val info = AudioSupport.resolve(
                    context,
                    intent,
                    cc.attributes as PlaybackAttributes?,
                    cc.routedDevice as AudioDeviceInfo?
                )
                // The attributes or routed device passed into resolve may be null.
                cc.onCapabilitiesChanged(info)
            }
            else -> {
                if (intent != null) {
                    when (intent.action) {
                        "me.obratix.obratix.PLAY_VIDEO" -> {
                            // Only the play action is handled, and it does nothing while the
                            // fragment has no player.
                            val playerInstance = (target as YoutubePlayerFragment).youTubePlayer
                            if (playerInstance != null) {
                                playerInstance.play()
                            }
                        }
                    }
                }
            }
        }
    }
}

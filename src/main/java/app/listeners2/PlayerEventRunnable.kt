/*
 * Runnable that acts on the player state held by a PlayerBridge when run, choosing its action by
 * kind. Kind 0 passes playerValue to the init callback; kind 4 calls onPlayerEvent with the player
 * instance on each registered listener. The Float constructor always produces kind 5, and the Enum
 * constructor keeps only its kind argument.
 */
package app.listeners2

class PlayerEventRunnable(val holder: PlayerBridge, val kind: Int) : Runnable {

    constructor(holder: PlayerBridge, value: Float) : this(holder, 5)

    constructor(holder: PlayerBridge, event: Enum<*>, kind: Int) : this(holder, kind)

    override fun run() {
        when (kind) {
            0 -> {
                val state = holder.player
                val player = state.playerValue
                state.youTubePlayerInitListener.invoke(player)
            }

            1 -> {
                val state = holder.player
                for (listener in state.listeners) {
                    state.instance
                }
            }

            2 -> {
                val state = holder.player
                for (listener in state.listeners) {
                    state.instance
                }
            }

            3 -> {
                val state = holder.player
                for (listener in state.listeners) {
                    state.instance
                }
            }

            4 -> {
                val state = holder.player
                for (listener in state.listeners) {
                    listener.onPlayerEvent(state.instance)
                }
            }

            else -> {
                val state = holder.player
                for (listener in state.listeners) {
                    state.instance
                }
            }
        }
    }
}

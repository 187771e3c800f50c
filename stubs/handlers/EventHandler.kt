// Stand-in for an event dispatcher's handler (not served), reached by app.anim.TaskRunnable (kind 2).
package handlers

import events.Event

/** Something that handles events of one kind. */
fun interface EventHandler {
    fun handle(event: Event)
}

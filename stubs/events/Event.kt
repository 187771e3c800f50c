// Stand-in for an event dispatcher's event (not served), reached by app.anim.TaskRunnable (kind 2).
package events

class Event(@JvmField val data: Any?)

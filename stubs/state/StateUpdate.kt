// Stand-in for a gRPC stream's state update (not served), reached by app.anim.TaskRunnable.
package state

class StateUpdate

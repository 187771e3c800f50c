// Stand-in for a protobuf message (not served), reached by app.anim.TaskRunnable.
package proto

class ProtoMessage

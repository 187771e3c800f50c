// Stand-in for a gRPC stream's message producer (not served), reached by app.anim.TaskRunnable.
package streams

class MessageProducer

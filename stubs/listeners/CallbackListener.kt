// Stand-in for a task-callback listener type (not served), implemented by
// transport.CctTransportBackendAdapter.
package listeners

/** A listener that is also handed the task callbacks' results. */
interface CallbackListener

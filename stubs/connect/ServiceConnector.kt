// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a transport client's connector): just the members called.
package connect

class ServiceConnector(@JvmField val config: Config) {
    class Config(@JvmField val transportContext: Any?)
}

// Stand-in for library internals that the merged class app.runnables.DispatchTask names in kinds the
// app never constructs (a gRPC client's name resolution results and status, not served).
package rpc

class CallMetadata

class RpcMetadata

class Status2(@JvmField val code: Int, @JvmField val description: String?, @JvmField val cause: Throwable?) {
    fun isOk() = code == 0
    fun withDescription(description: String?) = Status2(code, description, cause)
    fun withCause(cause: Throwable?) = Status2(code, description, cause)

    companion object {
        @JvmField
        val UNAVAILABLE = Status2(14, null, null)
    }
}

class StatusResult(@JvmField val status: Status2?, @JvmField val value: Any?)

/** A resolution's status, addresses and attributes. */
class ResolutionResult(@JvmField var status: Any?, @JvmField var addresses: Any?, @JvmField var attributes: Any?) {
    companion object {
        @JvmStatic
        fun newBuilder() = ResolutionResult(null, null, null)
    }
}

class ClientCallResult(@JvmField val result: StatusResult?, @JvmField val metadata: CallMetadata?, @JvmField val attributes: RpcMetadata?) {
    /** c is the result, d the addresses, b the attributes. */
    class Builder {
        @JvmField var c: Any? = null
        @JvmField var d: Any? = null
        @JvmField var b: Any? = null
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

interface FlowControlWindow {
    fun onResult(result: ClientCallResult)
}

/*
 * Bridges Retrofit's callback API to a CompletableFuture, so that a caller can wait on the outcome
 * of an asynchronous call or chain further work onto it.
 */
package discover.ui

import java.util.concurrent.CompletableFuture
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Completes a future from a Retrofit call. kind 1 completes it with the body of a successful
 * response and fails it with an HttpException otherwise; any other kind completes it with the
 * response itself.
 */
class CompletionCallback(private val future: CompletableFuture<Any?>, private val kind: Int) : Callback<Any?> {

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        // For any kind other than 1, the future gets the raw Response, so even HTTP errors
        // complete normally and callers must check the status themselves.
        if (kind != 1) {
            future.complete(response)
        } else if (response.isSuccessful) {
            future.complete(response.body())
        } else {
            // HttpException carries the response, so the status code and error body can still be
            // reached from the failed future.
            future.completeExceptionally(HttpException(response))
        }
    }

    override fun onFailure(call: Call<Any?>, t: Throwable) {
        future.completeExceptionally(t)
    }
}

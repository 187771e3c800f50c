/*
 * Performs blocking HTTP requests through OkHttp for a request object that carries a method, URL,
 * headers and an optional body, and turns the reply into an HttpResponse. The client is built once
 * in init and reused for every call. The settings map is read for a cookie value on each request.
 * execute rewrites WebSocket schemes and adds a fixed User-Agent and an optional cookie before the
 * caller's headers, so caller headers can replace both.
 */
package app.search

import android.text.TextUtils
import b5.HttpResponse
import ed.ViewBindings
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import km.ListTypeToken
import lm.CaptchaRequiredException
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class OkHttpExecutor(builder: OkHttpClient.Builder) : ViewBindings() {
    val client: OkHttpClient
    val settings = HashMap<String, Any>()

    init {
        // These timeouts are set on the caller's builder before building, so they also stay on
        // that builder.
        builder.readTimeout(60, TimeUnit.SECONDS)
        builder.writeTimeout(60, TimeUnit.SECONDS)
        builder.connectTimeout(60, TimeUnit.SECONDS)
        client = builder.build()
    }

    override fun execute(request: ListTypeToken): HttpResponse {
        val httpMethod = request.httpMethod
        var url = request.url
        val headers = request.headers
        val dataToSend = request.dataToSend
        var requestBody: RequestBody? = null

        if (dataToSend != null) {
            // No media type is attached. OkHttp rejects a null body for methods such as POST, so
            // those requests need dataToSend.
            requestBody = dataToSend.toRequestBody(null, 0, dataToSend.size)
        }

        val requestBuilder: Request.Builder = Request.Builder().method(httpMethod, requestBody)

        // WebSocket schemes are requested over plain HTTP(S)
        if (url.startsWith("ws:", ignoreCase = true)) {
            url = "http:" + url.substring(3)
        } else if (url.startsWith("wss:", ignoreCase = true)) {
            url = "https:" + url.substring(4)
        }
        requestBuilder.url(url.toHttpUrl())

        requestBuilder.addHeader(
            "User-Agent",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.0.0 Safari/537.36"
        )

        val values: MutableList<String> = ArrayList()
        // The cookie value is sent only for URLs containing youtube.com. Its parts are split on a
        // semicolon plus any spaces and deduplicated through a HashSet, so their order is not
        // kept.
        if (url.contains("youtube.com")) {
            val youtubeRestrictedMode = settings["youtube_restricted_mode_key"] as String?
            if (youtubeRestrictedMode != null) values.add(youtubeRestrictedMode)
        }
        val cookies: MutableSet<String?> = HashSet<String?>()
        for (value in values) {
            val split: List<String?> = value.split("; *".toRegex())
            cookies.addAll(HashSet<String?>(split))
        }
        val cookie: String = TextUtils.join("; ", cookies).trim { it <= ' ' }
        if (!cookie.isEmpty()) requestBuilder.addHeader("Cookie", cookie)

        // add headers
        for (headerName in headers.keys) {
            val values = headers.get(headerName)!!
            // Several values replace any earlier header of that name and are each added; a single
            // value replaces it through header(); an empty list adds nothing.
            if (values.size > 1) {
                requestBuilder.removeHeader(headerName)
                for (header in values) {
                    requestBuilder.addHeader(headerName, header!!)
                }
            } else if (values.size == 1) {
                requestBuilder.header(headerName, values.get(0)!!)
            }
        }

        val okhttpcall: Call = client.newCall(requestBuilder.build())
        val response: Response = okhttpcall.execute()
        // HTTP 429 closes the response and throws instead of returning a result.
        if (response.code == 429) {
            response.close()
            throw CaptchaRequiredException("reCaptcha Challenge requested")
        }

        val body: String = response.body.string()
        // This URL comes from the final request, so after redirects it is the URL that actually
        // answered.
        val urlString: String = response.request.url.toString()

        // build response map
        val code = response.code
        val message = response.message

        val responseHeaders = response.headers
        // Names are lowercased and compared case-insensitively; a repeated header keeps all its
        // values in arrival order.
        val headersMap = TreeMap<String?, MutableList<String?>?>(String.CASE_INSENSITIVE_ORDER)
        for (i in 0 until responseHeaders.size) {
            val headerName = responseHeaders.name(i).lowercase(Locale.US)
            if (!headersMap.containsKey(headerName)) {
                headersMap[headerName] = ArrayList(2)
            }
            headersMap[headerName]!!.add(responseHeaders.value(i))
        }

        return HttpResponse(code, message, headersMap, body, urlString)
    }
}

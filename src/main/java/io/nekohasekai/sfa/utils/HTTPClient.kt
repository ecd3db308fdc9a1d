/*
 * Wraps a libbox HTTP client for GET and JSON POST calls that return the response body as text.
 * Both getString and post build a request and pass it to execute, which adds the user agent and an
 * Authorization header from the shared ApiClient.authToken, filling that token from
 * ApiClient.activity when it is blank. Any exception becomes a fixed failure JSON string instead
 * of propagating. Call close when done to release the client.
 */
package io.nekohasekai.sfa.utils

import com.google.gson.Gson
import com.xb.xboardnext.web.ApiClient
import io.nekohasekai.libbox.HTTPRequest
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.sfa.ktx.unwrap
import java.io.Closeable
import java.util.Locale

class HTTPClient : Closeable {

    companion object {
        /**
         * Computed once per process, so a later locale change is not reflected; a tag such as
         * en-US appears as en_US.
         */
        val userAgent by lazy {
            "SFA/ (; sing-box " + Libbox.version() + "; language " +
                Locale.getDefault().toLanguageTag().replace("-", "_") + ")"
        }
    }

    private val client = Libbox.newHTTPClient()

    init {
        client.modernTLS()
    }

    private fun execute(request: HTTPRequest): String {
        return try {
            request.setUserAgent(userAgent)
            // Fill the authorization value from the current activity when it is missing
            if (ApiClient.authToken.isNullOrEmpty()) {
                val activity = ApiClient.activity
                if (activity != null) ApiClient.authToken = activity.getToken().orEmpty()
            }
            // The header is set even when authToken is still null or empty, because no activity was
            // available.
            request.setHeader("Authorization", ApiClient.authToken)
            request.execute().getContent().unwrap
        } catch (ex: Exception) {
            ex.printStackTrace()
            "{\"status\": \"fail\", \"message\": \"网络异常\"}"
        }
    }

    override fun close() {
        client.close()
    }

    fun getString(url: String): String {
        val request = client.newRequest()
        request.setURL(url)
        return execute(request)
    }

    fun post(url: String, data: HashMap<String, String>): String {
        val request = client.newRequest()
        request.apply {
            setURL(url)
            setMethod("post")
            // Gson writes the map as a flat JSON object, so a map of a to 1 is sent as {"a":"1"}.
            setContentString(Gson().toJson(data))
        }
        return execute(request)
    }
}

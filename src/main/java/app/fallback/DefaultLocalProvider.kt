/*
 * Provides a default value on demand, and only index 9 yields anything. It returns an OkHttpClient
 * built with a custom TLS setup, hostname check and interceptor. Every other index returns null.
 */
package app.fallback

import com.xb.xboardnext.web.RequestInterceptor
import com.xb.xboardnext.web.StrictHostnameVerifier
import com.xb.xboardnext.web.SystemTrustManager

import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

// Several default-value providers in one class; index selects which one runs.
class DefaultLocalProvider(val index: Int) : () -> Any? {
    override fun invoke(): Any? = when (index) {
        9 -> {
            val trustAllCerts = arrayOf<TrustManager>(SystemTrustManager())
            val sslContext = SSLContext.getInstance("SSL")
            // Null key managers mean no client certificate is presented. The context trusts only
            // what the single trust manager accepts.
            sslContext.init(null, trustAllCerts, SecureRandom())

            OkHttpClient.Builder().apply {
                // A connection attempt gives up after 10 seconds, while reads and writes each
                // allow up to 180 seconds.
                connectTimeout(10L, TimeUnit.SECONDS)
                readTimeout(180L, TimeUnit.SECONDS)
                writeTimeout(180L, TimeUnit.SECONDS)

                val sslSocketFactory = sslContext.socketFactory
                // OkHttp needs the same X509TrustManager the context was initialised with. The
                // cast throws if that manager is not an X509TrustManager.
                val t = trustAllCerts[0] as X509TrustManager
                sslSocketFactory(sslSocketFactory, t)
                hostnameVerifier(StrictHostnameVerifier())

                val interceptor = RequestInterceptor(0)
                // Added as an application interceptor, so it runs once per call.
                addInterceptor(interceptor)
            }.build()
        }

        else -> null
    }

}

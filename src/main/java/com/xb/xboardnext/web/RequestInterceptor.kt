package com.xb.xboardnext.web

import okhttp3.Interceptor
import okhttp3.Response

/** Sends the panel token (ApiClient.authToken) as the Authorization header of every panel call. */
class RequestInterceptor(val kind: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Authorization", ApiClient.authToken)
            .build()
        return chain.proceed(request)
    }
}

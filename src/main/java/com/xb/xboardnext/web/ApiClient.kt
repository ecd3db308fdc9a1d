/*
 * Sends asynchronous HTTP requests through the client returned by LazyServiceHolder.getInstance()
 * and measures TCP connect latency. Each request helper builds an OkHttp request, enqueues it and
 * lets the caller's Callback handle the outcome. Only exceptions raised while building or
 * enqueuing reach handleRequestFailure, which has an effect only once activity is set.
 * probeLatency blocks its caller and keeps the last good figure per host in a map shared by all
 * calls.
 */
package com.xb.xboardnext.web

import com.xb.xboardnext.MainActivity
import java.net.InetSocketAddress
import java.net.Socket
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

abstract class ApiClient {
    companion object {
        // the panel token of the logged-in user (LoginVo.auth_data), sent as the Authorization header
        @JvmField
        var authToken: String = ""
        /**
         * While this is null, request failures are only printed.
         */
        @JvmField
        var activity: MainActivity? = null
        // 添加一个缓存来存储最后成功的延迟值
        private val latencyCache = mutableMapOf<String, Int>()

        /**
         * Builds the same GET request as getJson. Network errors arrive at the callback's
         * onFailure, not in the catch here.
         */
        @JvmStatic
        fun getText(url: String, callback: Callback) {
            try {
                // A malformed url makes the builder throw here, and that lands in the catch below.
                val request = Request.Builder().apply {
                    this.url(url)
                    method("GET", null)
                }.build()
                LazyServiceHolder.getInstance()
                    .newCall(request).enqueue(callback)
            } catch (e: Exception) {
                e.printStackTrace()
                handleRequestFailure()
            }
        }

        @JvmStatic
        fun getJson(url: String, callback: Callback) {
            try {
                val request = Request.Builder().apply {
                    this.url(url)
                    method("GET", null)
                }.build()
                LazyServiceHolder.getInstance()
                    .newCall(request).enqueue(callback)
            } catch (e: Exception) {
                e.printStackTrace()
                handleRequestFailure()
            }
        }

        @JvmStatic
        fun postForm(url: String, args: HashMap<String, String>, callback: Callback) {
            // The form body is built before the try, so it sits outside the failure handling. Each
            // map entry becomes one encoded field, in HashMap iteration order.
            val formBodyBuilder = FormBody.Builder()
            for ((key, value) in args) {
                formBodyBuilder.add(key, value)
            }
            val formBody = formBodyBuilder.build()

            try {
                val request = Request.Builder().apply {
                    this.url(url)
                    method("POST", formBody)
                }.build()
                LazyServiceHolder.getInstance()
                    .newCall(request).enqueue(callback)
            } catch (e: Exception) {
                e.printStackTrace()
                handleRequestFailure()
            }
        }

        @JvmStatic
        fun postJson(url: String, json: String, callback: Callback) {
            // The json string is sent as-is with a UTF-8 JSON media type; nothing checks that it
            // parses.
            val formBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            try {
                val request = Request.Builder().apply {
                    this.url(url)
                    method("POST", formBody)
                }.build()
                LazyServiceHolder.getInstance()
                    .newCall(request).enqueue(callback)
            } catch (e: Exception) {
                e.printStackTrace()
                handleRequestFailure()
            }
        }

        @JvmStatic
        fun putJson(url: String, json: String, callback: Callback) {
            val formBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            try {
                val request = Request.Builder().apply {
                    this.url(url)
                    method("PUT", formBody)
                }.build()
                LazyServiceHolder.getInstance()
                    .newCall(request).enqueue(callback)
            } catch (e: Exception) {
                e.printStackTrace()
                handleRequestFailure()
            }
        }

        @JvmStatic
        fun deleteJson(url: String, json: String, callback: Callback) {
            val formBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            try {
                val request = Request.Builder().apply {
                    this.url(url)
                    method("DELETE", formBody)
                }.build()
                LazyServiceHolder.getInstance()
                    .newCall(request).enqueue(callback)
            } catch (e: Exception) {
                e.printStackTrace()
                handleRequestFailure()
            }
        }

        /**
         * Runs on the thread that hit the exception, which is the caller's thread. It calls
         * initAppData and then shows an error toast.
         */
        private fun handleRequestFailure() {
            activity?.apply {
                initAppData()
                showToaskError("请求失败，请稍后重试!")
            }
        }

        /**
         * Times a TCP connect to host:port in milliseconds. Name resolution happens when
         * InetSocketAddress is built after start is taken, so it adds to the figure and is not
         * bounded by the 1000 ms timeout. Example: a 35 ms connect returns 35 and stores it for
         * that host. A later failed probe then returns 35 instead of -1.
         */
        @JvmStatic
        fun probeLatency(port: Int, host: String): Int {
            // Any exception, such as a timeout, a refused connection or an unknown host, falls to
            // the catch. The cache is keyed by host alone, so all ports of one host share one
            // entry.
            return try {
                val start = System.currentTimeMillis()
                val end = Socket().use { socket ->
                    socket.connect(InetSocketAddress(host, port), 1000) // 1000ms 超时
                    System.currentTimeMillis()
                }
                // Under a millisecond counts as 1: callers take 0 and below as not measured.
                val measuredLatency = (end - start).toInt().coerceAtLeast(1)

                // 更新缓存
                latencyCache[host] = measuredLatency
                measuredLatency
            } catch (e: Exception) {
                // 如果有缓存的值，返回缓存；否则返回 -1
                latencyCache[host]?.takeIf { it > 0 } ?: -1
            }
        }
    }
}

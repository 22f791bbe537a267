/*
 * Sends one blocking JSON POST through OkHttp and reports the outcome in an SgHttpResult instead
 * of throwing. postJson applies the caller's block to a fresh SgHttpConfig, derives a client with
 * that call's timeout from one shared OkHttpClient, and stores the Call in the result before
 * running it. The mShowLog flag only decides whether caught exceptions are printed.
 */
package com.quarano.sghttp

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 同步HTTP请求，基于OkHttp
 */
object SgHttp {
    private var mShowLog = true
    val showLog: Boolean
        get() = mShowLog

    private val client = OkHttpClient()

    fun setShowLog(showLog: Boolean) {
        mShowLog = showLog
    }

    /**
     * POST jsonString（application/json）到url；timeOut单位为秒
     */
    fun postJson(block: SgHttpConfig.() -> Unit): SgHttpResult {
        val config = SgHttpConfig().apply(block)
        val result = SgHttpResult()
        try {
            val request = Request.Builder().url(config.url).apply {
                config.headers?.forEach { (name, value) -> addHeader(name, value) }
            }.post((config.jsonString ?: "").toRequestBody("application/json; charset=utf-8".toMediaType())).build()
            // A null timeOut means 30 seconds, and the limit covers the whole call.
            val call = client.newBuilder().callTimeout((config.timeOut ?: 30).toLong(), TimeUnit.SECONDS).build()
                .newCall(request)
            result.call = call
            call.execute().use { response ->
                result.isSuccess = response.isSuccessful
                result.httpCode = response.code
                result.headerMap = LinkedHashMap<String, String>().apply { response.headers.forEach { put(it.first, it.second) } }
                result.bodyString = response.body?.string()
            }
        } catch (e: Exception) {
            // isNetError separates I/O failures, such as a timeout, from others, such as an
            // invalid url.
            result.isNetError = e is IOException
            if (showLog) e.printStackTrace()
        }
        return result
    }
}

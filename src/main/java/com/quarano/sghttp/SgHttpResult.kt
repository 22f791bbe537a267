/*
 * Holds the mutable outcome of a request, which starts as unsuccessful with code 0 and no headers,
 * body or call.
 */
package com.quarano.sghttp

import okhttp3.Call

open class SgHttpResult {
    var isSuccess = false            //true: 请求成功，false: 请求失败
    var isNetError = false
    var httpCode = 0
    var headerMap: LinkedHashMap<String, String>? = null
    var bodyString: String? = null
    var call: Call? = null
    var unloadFileSuccess = false
}

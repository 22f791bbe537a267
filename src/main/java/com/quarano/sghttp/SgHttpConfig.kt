/*
 * Holds mutable request options. url is lateinit and must be assigned before it is read, and every
 * other option is null or false by default.
 */
package com.quarano.sghttp

import java.io.File

open class SgHttpConfig{
    lateinit var url: String
    var urlParams: MutableMap<String,String>? = null
    var headers: MutableMap<String,String>? = null
    var timeOut : Int? = null
    var formParams: MutableMap<String,String>? = null
    var multipartFormParams: Map<String,Any>? = null
    var jsonString: String? = null
    var saveDownloadFile: File? = null
    var append2File: Boolean = false
    var needProcess: Boolean = false //是否需要文件读取进度
}

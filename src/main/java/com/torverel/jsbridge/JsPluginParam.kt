/*
 * One bridge call; id stays empty unless jsCallWithCallBack supplies one.
 */
package com.torverel.jsbridge

data class JsPluginParam(
    val jsWebView: JsWebView,
    val action : String ,
    val arguments : String,
    val id : String = "" )

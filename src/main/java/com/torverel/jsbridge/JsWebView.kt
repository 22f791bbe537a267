/*
 * Hosts web content and routes calls from page JavaScript to JsPlugin handlers by a "group.action"
 * method name. attach must run first: it stores the activity, sets up the settings, exposes this
 * view to JavaScript and adds the default plugins. Synchronous calls return the handler's string.
 * Asynchronous calls carry an id that callBack2Js later sends back to the page. Lifecycle, result
 * and permission events go to every plugin.
 */
package com.torverel.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import org.json.JSONException
import org.json.JSONObject

open class JsWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = Resources.getSystem().getIdentifier("webViewStyle", "attr", "android")
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Name of the JavaScript global that addJavascriptInterface binds to this view.
     */
    private val INTERFACE_NAME = "SgApp" // 原生提供给js调用的对象
    /**
     * Path of the page object that callBack2Js and notifyJs call.
     */
    private val jsClass = "JsBridge.core" // js提供给原生调用的对象

    var activity: FragmentActivity? = null

    /**
     * Searched in insertion order by group, so plugins added with addJsPlugin before attach come
     * ahead of the defaults and win a shared group.
     */
    val jsPlugins = mutableListOf<JsPlugin>()

    private val saveMap = mutableMapOf<String, String>()

    fun attach(activity: FragmentActivity) {
        this.activity = activity
        initView()
        jsPlugins.addAll(JsPluginManager.getPluginList())
    }

    fun addJsPlugin(plugin: JsPlugin) {
        this.jsPlugins.add(plugin)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        // Clears the whole cache, disk files included, each time attach runs.
        clearCache(true)
        settings.apply {
            allowFileAccess = true
            databaseEnabled = true
            // 允许内容访问
            allowContentAccess = true
            domStorageEnabled = true
            // 支持 JavaScript
            javaScriptEnabled = true
            // 设置允许访问文件数据
            allowFileAccess = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            // 支持通过 JS 新开窗口
            javaScriptCanOpenWindowsAutomatically = true
            // 自动播放fix，避免加载入口html后，html中 音频/视频等不会自动播放
            mediaPlaybackRequiresUserGesture = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE // 允许https含有http图片
        }
        // Only the @JavascriptInterface methods, jsCall and jsCallWithCallBack, can be called from
        // the page.
        addJavascriptInterface(this, INTERFACE_NAME)
    }

    /**
     * 同步方法
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun jsCall(method: String, param: String?): String {
        Log.e("JsBridge", "method = $method  param = $param")
        // A name must have exactly one dot. "demo.ping" splits into group "demo" and action
        // "ping", while "ping" or "a.b.c" returns an empty string. A null param reaches the plugin
        // as "".
        val action = method.trim().split(".")
        if (action.size != 2) {
            return ""
        }
        val group = action.first()
        val actionSimple = action.last()
        jsPlugins.firstOrNull { it.getGroup() == group }?.let {
            val str = it.handle(JsPluginParam(this, actionSimple, param ?: ""))
            Log.e("JsBridge", "return = $str")
            Log.e("JsBridge", "---------------------")
            // A null handler result gives "", the same as having no matching plugin.
            return str ?: ""
        }
        return ""
    }

    /**
     * 异步方法
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun jsCallWithCallBack(method: String, param: String?, callBackId: String) {
        Log.e("JsBridge", "method = $method  param = $param")
        val action = method.trim().split(".")
        if (action.size != 2) {
            return
        }
        val group = action.first()
        val actionSimple = action.last()
        jsPlugins.firstOrNull { it.getGroup() == group }?.let {
            // The return value of handle is dropped here, so the reply has to come back through
            // callBack2Js with param.id.
            it.handle(JsPluginParam(this, actionSimple, param ?: "", callBackId))
        }
    }

    open fun closePage() {
        activity?.finish()
    }

    /**
     * 异步方法的返回值，以js代码返回
     * @param id 该次异步方法调用的id
     * @param data 返回值
     */
    fun callBack2Js(id: String, data: String) {
        Log.e("JsBridge", "return = $data")
        Log.e("JsBridge", "---------------------")
        // post moves the script onto the view's thread, as evaluateJavascript requires.
        // JSONObject.quote turns id and data into escaped JavaScript strings, and the && chain
        // skips the call when core or callBack is missing.
        post {
            evaluateJavascript("javascript:JsBridge && $jsClass && $jsClass.callBack && $jsClass.callBack (${JSONObject.quote(id)},${JSONObject.quote(data)})", null)
        }
    }

    /**
     * 通知js
     */
    protected fun notifyJs(action: String, data: String, call: ValueCallback<String>? = null) {
        post {
            // When call is given, it receives the result of the evaluated expression as a JSON
            // string.
            evaluateJavascript("javascript:JsBridge && $jsClass && $jsClass.onNotify && $jsClass.onNotify (${JSONObject.quote(action)},${JSONObject.quote(data)})", call)
        }
    }

    open fun showLoading(arguments: String) {
    }

    open fun hideLoading() {
    }


    fun getParam(key: String): String? {
        return saveMap[key]
    }

    protected open fun saveParam(key: String, value: String) {
        saveMap[key] = value
    }

    fun onBackPressed(call: ValueCallback<String>? = null) {
        notifyJs("onBackPressed", "", call)
    }

    override fun onResume() {
        // The page hears willShow before the plugins resume; onPause does the same with
        // willHidden.
        notifyJs("willShow", "")
        jsPlugins.forEach {
            it.onResume()
        }
        super.onResume()
    }

    override fun onPause() {
        notifyJs("willHidden", "")
        jsPlugins.forEach {
            it.onPause()
        }
        super.onPause()
    }




    override fun onActivityResult(requestCode : Int , resultCode : Int , data: Intent?) {
        // Every plugin sees each result, and none of them can stop the others from getting it.
        jsPlugins.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }
    fun onRequestPermissionsResult(requestCode : Int , permissions : Array<out String> , grantResults: IntArray){
        jsPlugins.forEach {
            it.onRequestPermissionsResult(requestCode, permissions , grantResults)
        }
    }
    override fun destroy() {
        // Clearing the activity makes closePage do nothing once the view is destroyed.
        activity = null
        super.destroy()
    }

}

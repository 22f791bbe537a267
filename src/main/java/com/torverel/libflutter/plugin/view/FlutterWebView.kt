/*
 * Hosts a bridge-enabled web view inside a Flutter screen and ties it to its own method channel,
 * keyed by the view id. Construction stores the page parameters, registers the business plugin,
 * installs clients that report page start, finish, errors and progress to Flutter, and loads the
 * given URL. Flutter drives navigation and visibility events through onMethodCall. Page-side
 * requests, such as closing or the loading indicators, go back over the same channel as posts on
 * the view's thread. dispose removes the channel handler and the lifecycle registration before
 * destroying the view.
 */
package com.torverel.libflutter.plugin.view

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.torverel.jsbridge.JsWebView
import com.torverel.jsbridge.util.MimeTypeTool
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File
import java.io.FileInputStream

class FlutterWebView(activity: FragmentActivity, context: Context, messenger: BinaryMessenger, viewId: Int, args: Any?) :
    JsWebView(context), PlatformView, MethodChannel.MethodCallHandler, DefaultLifecycleObserver {
    private var mActivity:FragmentActivity? = null
    private lateinit var mChannel: MethodChannel
    private lateinit var mLifecycle: Lifecycle
    /**
     * URLs with this prefix are answered from local files in shouldInterceptRequest instead of the
     * network.
     */
    private val fileInterceptUrl = "http://localpath/"
    /**
     * The channel is created first because initView hands mChannel to the plugin and the clients;
     * the lifecycle observer is added last.
     */
    init {
        mActivity = activity
        initChannel(messenger, viewId)
        initView(activity,args)
        initLife(activity)
    }
    private fun initLife(activity: FragmentActivity) {
        mLifecycle = activity.lifecycle
        activity.lifecycle.addObserver(this)
    }

    private fun initChannel(messenger: BinaryMessenger, viewId: Int) {
        mChannel = MethodChannel(messenger, "flutter.iec.webView/channel/$viewId")
        mChannel.setMethodCallHandler(this)
    }

    override fun getView(): View {
        return this
    }

    /**
     * The handler and observer are cleared before destroy so that no channel call or lifecycle
     * event reaches a destroyed view.
     */
    override fun dispose() {
        mChannel.setMethodCallHandler(null)
        mLifecycle.removeObserver(this)
        mActivity = null
        destroy()
    }

    override fun closePage() {
        // closePage, showLoading and hideLoading are page-side requests passed on to Flutter on
        // the view's thread.
        post {
            mChannel.invokeMethod("webView.closePage", null)
        }
    }

    override fun showLoading(arguments: String) {
        post {
            mChannel.invokeMethod("webView.showLoading", arguments)
        }
    }

    override fun hideLoading() {
        post {
            mChannel.invokeMethod("webView.hideLoading", null)
        }
    }
    private fun initView(activity: FragmentActivity,args: Any?) {
        // Null args give an empty map, so both saved params fall back to "{}" and no URL is
        // loaded.
        val params = (args as Map<*, *>?) ?: hashMapOf<String, Any>()

        //初始化 business body 和 basicInfo
        saveParam("pageInfo",params["pageInfo"]?.toString() ?: "{}")
        // Values are stored as strings, and a missing key stores "{}".
        saveParam("basicInfo",params["basicInfo"]?.toString() ?: "{}")

        //获取传递进来的 url
        val url = params["url"]?.toString()

        attach(activity)
        //注册 Params 回调方法
        addJsPlugin(BusinessJsPlugin(mChannel))


        setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                post {
                    mChannel.invokeMethod("webView.onPageStarted", mutableMapOf("url" to url))
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                post {
                    mChannel.invokeMethod("webView.onPageFinished", mutableMapOf("url" to url))
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only main-frame failures are reported; failures of subresources and other frames
                // are ignored.
                if (request?.isForMainFrame == true) {
                    onReceivedError(view, error?.errorCode ?: 0, error?.description.toString(), request.url.toString());
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                post {
                    // Errors reuse the webView.onPageFinished method name and are told apart by
                    // the errorCode and description keys; missing values become empty strings.
                    mChannel.invokeMethod("webView.onPageFinished", mutableMapOf("errorCode" to errorCode, "description" to "${description ?: ""}","url" to "${failingUrl ?: ""}"))
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                //webview 原封不动的加载完整的新的链接
                view?.loadUrl(url)
                // Returning true after loading the URL keeps every navigation inside this view.
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                view?.loadUrl(request.url.toString())
                return true
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest
            ): WebResourceResponse? {
                val requestUrl = request.url.toString()
                if (requestUrl.startsWith(fileInterceptUrl)) {
                    val path = requestUrl.substring(fileInterceptUrl.length)
                    if (path.isEmpty() || path.length < 3) return null
                    val file = File(path)
                    // Only the app's photos and their copies, kept in the external cache, are served.
                    val folder = context.externalCacheDir?.canonicalPath ?: return null
                    // Canonical paths resolve ".." segments first, and the appended separator
                    // stops a sibling folder whose name merely starts with the cache folder's name
                    // from passing the check.
                    if (!file.exists() || file.isDirectory || !file.canonicalPath.startsWith(folder + File.separator)) return null
                    val inputStream = FileInputStream(file)
                    return WebResourceResponse(
                        MimeTypeTool.getMimeTypeStr(path),
                        "utf-8",
                        inputStream
                    ).apply {
                        // Cross-origin headers let pages from other origins read these local
                        // files.
                        this.responseHeaders = HashMap<String,String>().also {
                            it["Access-Control-Allow-Origin"] = "*"
                            it["Access-Control-Allow-Methods"] = "GET, POST, PUT"
                        }
                    }
                }
                // URLs without the prefix get the default handling.
                return super.shouldInterceptRequest(view, request)
            }
        })

        setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Progress goes out under the "onProgress" key as a value from 0 to 100.
                post {
                    mChannel.invokeMethod("webView.onProgress", mutableMapOf("onProgress" to newProgress))
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
            }
        })
        //加载 url
        if((url?.length ?: 0) > 0){
            // Only a non-empty URL is loaded; null or "" leaves the view blank.
            loadUrl(url!!)
        }

    }

    /**
     * Calls that act on the view run inside a post. currentUrl, canGoBack and onBackPressed reply
     * from inside that post, while goForward, goBack, reload, willShow and willHidden reply at
     * once, before their action runs. Unknown methods get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "webView.currentUrl" ->{
                post {
                    result.success(successMap("result" to (url ?: "")))
                }
                return
            }
            "webView.goForward" ->{
                post {
                    goForward()
                }
                result.success(successMap())
                return
            }
            "webView.canGoBack" ->{
                post {
                    result.success(successMap("result" to (canGoBack())))
                }
                return
            }
            "webView.willShow" ->{
                post {
                    notifyJs("willShow", "")
                }
                result.success(successMap())
                return
            }
            "webView.canGoForward" ->{

                // Unlike the other calls, canGoForward is read directly on the calling thread.
                result.success(successMap("result" to (canGoForward())))
                return
            }
            "webView.willHidden" ->{
                post {
                    notifyJs("willHidden", "")
                }
                result.success(successMap())
                return
            }
            "webView.onBackPressed" ->{
                // The reply waits for the page's answer, and only the string "true" yields true.
                post { onBackPressed { result.success(successMap("result" to (it == "true"))) } }
                return
            }
            "webView.goBack" ->{
                post {
                    goBack()
                }
                result.success(successMap())
                return
            }
            "webView.reload" -> {
                post {
                    this.reload()
                }
                result.success(successMap())
                return
            }
        }
        result.notImplemented()
    }

    /**
     * Every reply carries code 200; for example, successMap("result" to true) gives {code=200,
     * result=true}.
     */
    private fun successMap(pair: Pair<String,Any>? = null):Map<String,Any?>{
        return HashMap<String,Any?>().apply {
            put("code",200)
            pair?.also {
                put(it.first,it.second)
            }
        }
    }
    override fun onPause(owner: LifecycleOwner) {
        //do nothing
    }

    override fun onResume(owner: LifecycleOwner) {
        //do nothing
    }

    override fun onStart(owner: LifecycleOwner) {
        //do nothing
    }

    override fun onStop(owner: LifecycleOwner) {
        //do nothing
    }
}

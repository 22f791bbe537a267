/*
 * Builds the web views that Flutter asks for through this factory and passes activity and
 * permission results to the newest of them. Once a new view is created, earlier views stop
 * receiving those results.
 */
package com.torverel.libflutter.plugin.view

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class AppWebViewPlatformFactory(
    private val messenger: BinaryMessenger,
    private val activity: FragmentActivity
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * Holds only the most recently created view and is never cleared here.
     */
    private var view: FlutterWebView? = null

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return FlutterWebView(activity,context, messenger, viewId, args)
            .apply {
                this@AppWebViewPlatformFactory.view = this
            }
    }

    fun onActivityResult(requestCode:Int,resultCode:Int,data:Intent?):Boolean{
        view?.onActivityResult(requestCode,resultCode,data)
        // Always reports false, so the result is not marked as consumed.
        return false
    }

    fun onRequestPermissionsResult(requestCode:Int,permissions:Array<String>,grantResults:IntArray):Boolean{
        view?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        return false
    }
}

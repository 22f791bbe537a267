/*
 * Registers the web view factory under "flutter.iec.webView" when attached to the engine. While
 * bound to an activity, it passes activity and permission results on to that factory. The activity
 * used for the views comes from the constructor, not from the binding.
 */
package com.torverel.libflutter.plugin.view

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.PluginRegistry

class FlutterWebViewPlugin(activity: FragmentActivity) : FlutterPlugin, ActivityAware,PluginRegistry.ActivityResultListener,PluginRegistry.RequestPermissionsResultListener {
    private val mActivity = activity
    /**
     * Null until the engine attaches; after that it is never cleared.
     */
    private var factory:AppWebViewPlatformFactory? = null
    private var mActivityPluginBinding:ActivityPluginBinding? = null
    private val viewType = "flutter.iec.webView"
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        factory = AppWebViewPlatformFactory(messenger,mActivity)
        val registry = binding.platformViewRegistry
        // Each view that Flutter creates with this type is built by the factory above.
        registry.registerViewFactory(viewType,factory!!)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        //do nothing
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivityPluginBinding = binding
        registerListeners()
    }

    /**
     * Listeners are removed before the binding is dropped, because removal goes through the
     * binding.
     */
    override fun onDetachedFromActivity() {
       deregisterListeners()
        mActivityPluginBinding = null
    }

    /**
     * Configuration changes reuse the normal attach and detach paths, so the listeners are
     * registered again on the new binding.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // With no factory yet, the result is reported as not handled.
        return factory?.onActivityResult(requestCode, resultCode, data)  ?: false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        return factory?.onRequestPermissionsResult(requestCode, permissions, grantResults)  ?: false
    }

    private fun registerListeners(){
        mActivityPluginBinding?.addActivityResultListener(this)
        mActivityPluginBinding?.addRequestPermissionsResultListener(this)
    }
    private fun deregisterListeners(){
        mActivityPluginBinding?.removeActivityResultListener(this)
        mActivityPluginBinding?.removeRequestPermissionsResultListener(this)
    }
}

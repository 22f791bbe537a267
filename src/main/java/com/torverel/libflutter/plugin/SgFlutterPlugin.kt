/*
 * Bridges one Flutter method channel to a fixed list of sub-plugins. When attached to the engine,
 * it creates the channel, hands the channel to each sub-plugin, and routes each incoming call
 * named "group.operation" to the first sub-plugin that reports that group. Activity lifecycle,
 * activity results and permission results are passed to every sub-plugin. It also subscribes to
 * EventBus, so native code can post CallFlutterMsg events that are forwarded to Flutter over the
 * same channel. The activity binding is read when each call is dispatched, so a call arriving
 * while no activity is attached gets a null activityBinding.
 */
package com.torverel.libflutter.plugin

import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.torverel.libbase.utils.CallFlutterMsg
import com.torverel.libbase.utils.EventBusManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SgFlutterPlugin : FlutterPlugin, ActivityAware, PluginRegistry.ActivityResultListener,
    PluginRegistry.RequestPermissionsResultListener {

    private var mFlutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null

    private var mActivityPluginBinding: ActivityPluginBinding? = null

    private var mMethodChannel: MethodChannel? = null

    private val channelName = "com.eco.charge/app"
    /**
     * The list is built once per plugin instance, so these sub-plugin objects persist across
     * activity detach and reattach.
     */
    private val pluginList = SubPluginManager.getPlugins()

    // 声明一个私有的主线程Handler对象
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        mFlutterPluginBinding = binding
        // init reads the messenger from mFlutterPluginBinding, so the binding must be assigned
        // first.
        init()
        // Registered after init so that any event delivered to onEvent finds the channel already
        // created.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        mFlutterPluginBinding = null
        // The binding is cleared before the sub-plugins are notified, so a channel call dispatched
        // from now on is dropped on the check in the method handler.
        pluginList.forEach {
            it.onDetachedFromEngine(binding)
        }
        EventBus.getDefault().unregister(this)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivityPluginBinding = binding
        // Listeners are added before the sub-plugins see the activity.
        registerListeners()
        pluginList.forEach {
            it.onAttachedToActivity(binding)
        }
    }

    /**
     * Config-change detach and reattach act as detach and attach, so listeners and sub-plugins
     * move to the new binding.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        deregisterListeners()
        pluginList.forEach {
            // Passes the activity of the binding being dropped; this has to run before the field
            // is nulled below, or sub-plugins would receive null.
            it.onDetachedFromActivity(mActivityPluginBinding?.activity)
        }
        mActivityPluginBinding = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        var isHandle = false
        // Every sub-plugin is asked even after one returns true, so several can react to the same
        // request code; the result is true if any of them handled it.
        pluginList.forEach {
            if (it.onActivityResult(requestCode, resultCode, data)) {
                isHandle = true
            }
        }
        return isHandle
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        var isHandle = false
        // Same rule as activity results: all sub-plugins are asked, and true means at least one
        // handled it.
        pluginList.forEach {
            if (it.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                isHandle = true
            }
        }
        return isHandle
    }

    /**
     * 初始化通道与注册组件
     */
    private fun init() {
        // Without a messenger no channel is created and sub-plugins never receive
        // onAttachedToEngine.
        if (mFlutterPluginBinding?.binaryMessenger != null) {
            mMethodChannel = MethodChannel(mFlutterPluginBinding!!.binaryMessenger, channelName)
            pluginList.forEach {
                it.onAttachedToEngine(mFlutterPluginBinding?.applicationContext, mMethodChannel)
            }
            mMethodChannel?.setMethodCallHandler { call, result ->
                val parts = call.method.split(".")
                if (parts.size < 2) {
                    result.notImplemented()
                    return@setMethodCallHandler
                }
                val group = parts[0]
                val operation = parts[1]
                // If two sub-plugins share a group, the first in list order wins.
                val plugin: SubPlugin? = pluginList.firstOrNull { it.getGroup() == group }
                if (plugin != null) {
                    // If the engine binding has been cleared, the call is dropped without any
                    // reply on result.
                    mFlutterPluginBinding?.let { binding ->
                        plugin.handle(
                            SubPluginParam(
                                flutterBinding = binding,
                                activityBinding = mActivityPluginBinding,
                                method = operation,
                                arguments = call.arguments,
                                result = result
                            )
                        )
                    }
                } else {
                    result.notImplemented()
                }
            }
        }
    }

    @Subscribe
    fun onEvent(msg: CallFlutterMsg) {
        if (msg.key == EventBusManager.EVENT_KEY) {
            try {
                // Wraps the message's callback as a channel Result. Success passes the Flutter
                // reply through, while error and notImplemented both report null, so the callback
                // cannot tell a failure from a null success. With no callback, result is null and
                // Flutter's reply is discarded.
                val result: MethodChannel.Result? = if (msg.callBack != null) object :
                    MethodChannel.Result {
                    override fun success(result: Any?) {
                        msg.callBack?.onResult(result)
                    }

                    override fun error(
                        errorCode: String,
                        errorMessage: String?,
                        errorDetails: Any?,
                    ) {
                        msg.callBack?.onResult(null)
                    }

                    override fun notImplemented() {
                        msg.callBack?.onResult(null)
                    }
                } else null
                // If init created no channel, the event is dropped silently.
                if (mMethodChannel != null) {
                    mMethodChannel?.invokeMethod(msg.method, msg.arguments, result)
                }
            } catch (e: Exception) {
                // Exceptions thrown while invoking are printed and are not passed back to the code
                // that posted the event.
                e.printStackTrace()
            }
        }
    }

    /**
     * 注册监听器
     */
    private fun registerListeners() {
        mActivityPluginBinding?.addActivityResultListener(this)
        mActivityPluginBinding?.addRequestPermissionsResultListener(this)
    }

    /**
     * 解除监听器
     */
    private fun deregisterListeners() {
        mActivityPluginBinding?.removeActivityResultListener(this)
        mActivityPluginBinding?.removeRequestPermissionsResultListener(this)
    }

}

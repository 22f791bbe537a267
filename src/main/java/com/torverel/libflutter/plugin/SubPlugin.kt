package com.torverel.libflutter.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

/**
 * Base for one method group; the host forwards engine, activity and result events to every
 * instance.
 */
abstract class SubPlugin {

    var mMethodChannel: MethodChannel? = null

    /**
     * Shared code sub-plugins may use to report a user cancellation.
     */
    protected val cancelCode = -999

    /**
     * 处理Flutter端的方法调用请求
     * @param param 方法调用参数对象，包含Flutter绑定、Activity绑定、方法名、参数和结果回调
     */
    abstract fun handle(param: SubPluginParam)

    /**
     * 获取当前插件实现类所处分组
     */
    abstract fun getGroup(): String

    /**
     * 当插件从引擎分离时调用
     * @param binding Flutter插件绑定对象
     */
    open fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }

    /**
     * 当插件依附Flutter引擎时调用
     * @param context 应用上下文
     * @param channel Flutter方法通道
     */
    open fun onAttachedToEngine(context: Context?, channel: MethodChannel?) {
        // Overrides must call super or mMethodChannel stays null.
        mMethodChannel = channel
    }

    /**
     * 当插件绑定到Activity时调用
     * @param binding Activity插件绑定对象
     */
    open fun onAttachedToActivity(binding: ActivityPluginBinding) {

    }

    /**
     * 当插件从Activity分离时调用
     * @param activity 被分离的Activity实例
     */
    open fun onDetachedFromActivity(activity: Activity?) {

    }

    /**
     * Activity结果回调处理
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回的Intent数据
     * @return true表示消息已被处理
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Default false lets the host keep looking for another sub-plugin to claim the result.
        return false
    }

    /**
     * 权限请求结果回调处理
     * @param requestCode 权限请求码
     * @param permissions 权限数组
     * @param grantResults 授权结果数组
     * @return true表示消息已被处理
     */
    open fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        return false
    }

    /**
     * Entries in map override the defaults, e.g. mapOf("code" to 500) yields code 500 with an
     * empty message.
     */
    fun successMap(map: Map<String, Any?> = buildMap {}): Map<String, Any?> {
        return buildMap {
            put("code", 200)
            put("message", "")
            putAll(map)
        }
    }

}

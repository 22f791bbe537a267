/*
 * Registers the scan view factory with the engine's platform view registry when attached. Dart
 * must request this exact view type string, and every view created this way observes the activity
 * given here.
 */
package com.torverel.libflutter.plugin.view

import androidx.activity.ComponentActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * @Description: 扫码组件plugin
 */

class ScanCodeViewPlugin(activity: ComponentActivity) : FlutterPlugin {
    private val viewType = "flutter.iec.scanKitView"
    private var mActivity: ComponentActivity = activity

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory(
            viewType,
            ScanCodeViewPlatformFactory(binding.binaryMessenger, mActivity)
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}

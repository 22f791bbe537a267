/*
 * Bundles one routed channel call: both bindings, the operation part of the method name, the raw
 * arguments and the Result that the sub-plugin must answer.
 */
package com.torverel.libflutter.plugin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

data class SubPluginParam(
    val flutterBinding: FlutterPlugin.FlutterPluginBinding,
    val activityBinding: ActivityPluginBinding?,
    val method: String,
    val arguments: Any?,
    val result: MethodChannel.Result
)

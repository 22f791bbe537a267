/*
 * Builds one ScanCodeView for each platform view that Dart creates. It passes in the plugin's
 * activity and messenger, together with the view id and the creation arguments decoded by
 * StandardMessageCodec.
 */
package com.torverel.libflutter.plugin.view

import android.content.Context
import androidx.activity.ComponentActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * @Description: 扫码PlatformView的Factory
 */

internal class ScanCodeViewPlatformFactory(
    private val messenger: BinaryMessenger,
    private val activity: ComponentActivity
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return ScanCodeView(activity, context, messenger, viewId, args)
    }
}

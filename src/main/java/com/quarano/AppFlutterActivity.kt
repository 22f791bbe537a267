/*
 * Hosts the app's Flutter screen: provideFlutterEngine creates and runs an engine from
 * MainApplication's shared FlutterEngineGroup, using the route and argument map carried by the
 * launching Intent, and configureFlutterEngine then adds the three plugins to that engine.
 */
package com.quarano

import android.content.Context
import com.torverel.libbase.ActivityAlias
import com.torverel.libbase.utils.PageFlutterManager
import com.torverel.libflutter.plugin.SgFlutterPlugin
import com.torverel.libflutter.plugin.view.FlutterWebViewPlugin
import com.torverel.libflutter.plugin.view.ScanCodeViewPlugin
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineGroup
import org.json.JSONObject

/**
 * 启动页：运行Flutter引擎，路由和参数来自启动它的Intent
 */
@ActivityAlias("AppFlutterActivity")
class AppFlutterActivity : FlutterFragmentActivity() {

    override fun provideFlutterEngine(context: Context): FlutterEngine {
        // A launch without the route extra, e.g. from the launcher, starts Dart at /rootPage.
        val route = intent.getStringExtra(PageFlutterManager.ROUTE) ?: "/rootPage"
        val args = intent.getSerializableExtra(PageFlutterManager.ARGS) as? Map<*, *> ?: HashMap<String, Any>()
        val options = FlutterEngineGroup.Options(context)
            .setInitialRoute(route)
            .setDartEntrypointArgs(listOf(JSONObject(args).toString()))
        return MainApplication.application.flutterEngineGroup.createAndRunEngine(options)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(SgFlutterPlugin())
        flutterEngine.plugins.add(FlutterWebViewPlugin(this))
        flutterEngine.plugins.add(ScanCodeViewPlugin(this))
    }
}

/*
 * Supplies the fixed set of sub-plugins that SgFlutterPlugin routes to, and each call builds ten
 * fresh instances. Order matters: dispatch picks the first plugin whose group matches, and
 * activity and permission results are offered to them in this order.
 */
package com.torverel.libflutter.plugin

import com.torverel.libflutter.plugin.imp.AnalysisSubPlugin
import com.torverel.libflutter.plugin.imp.AppSubPlugin
import com.torverel.libflutter.plugin.imp.BLESubPlugin
import com.torverel.libflutter.plugin.imp.DeviceSubPlugin
import com.torverel.libflutter.plugin.imp.HttpSubPlugin
import com.torverel.libflutter.plugin.imp.NetWorkStateSubPlugin
import com.torverel.libflutter.plugin.imp.SecuritySubPlugin
import com.torverel.libflutter.plugin.imp.UserSubPlugin
import com.torverel.libflutter.plugin.imp.UtilSubPlugin
import com.torverel.libflutter.plugin.imp.WifiNearBySubPlugin

object SubPluginManager {

    fun getPlugins(): List<SubPlugin> = listOf(
        AppSubPlugin(),
        DeviceSubPlugin(),
        UserSubPlugin(),
        UtilSubPlugin(),
        HttpSubPlugin(),
        WifiNearBySubPlugin(),
        AnalysisSubPlugin(),
        BLESubPlugin(),
        NetWorkStateSubPlugin(),
        SecuritySubPlugin()
    )
}

/*
 * Builds a new list of the five built-in plugins on each call. JsWebView.attach appends it, and
 * the first plugin with a matching group wins, so the order matters.
 */
package com.torverel.jsbridge

import com.torverel.jsbridge.plugin.AnalysisPlugin
import com.torverel.jsbridge.plugin.DevicePlugin
import com.torverel.jsbridge.plugin.PagePlugin
import com.torverel.jsbridge.plugin.PermissionPlugin
import com.torverel.jsbridge.plugin.UtilPlugin

object JsPluginManager {

    fun getPluginList() : List<JsPlugin>{
        val list = mutableListOf<JsPlugin>()
        list.add(PagePlugin())
        list.add(UtilPlugin())
        list.add(DevicePlugin())
        list.add(PermissionPlugin())
        list.add(AnalysisPlugin())
        return list
    }
}

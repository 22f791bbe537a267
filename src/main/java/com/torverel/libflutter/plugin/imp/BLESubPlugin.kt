/*
 * Sub-plugin for the ble group; handle answers every call with notImplemented, whatever the
 * method.
 */
package com.torverel.libflutter.plugin.imp

import com.torverel.libflutter.plugin.SubPlugin
import com.torverel.libflutter.plugin.SubPluginParam

/**
 * "ble"分组：尚无方法，返回值见BLECode
 */
class BLESubPlugin : SubPlugin() {

    override fun getGroup() = "ble"

    override fun handle(param: SubPluginParam) {
        param.result.notImplemented()
    }
}

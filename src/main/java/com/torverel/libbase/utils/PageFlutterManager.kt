/*
 * Starts this package's launcher activity with the route and argument map in the ROUTE and ARGS
 * extras.
 */
package com.torverel.libbase.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * 打开Flutter页面：启动App的启动页（Flutter Activity），携带路由和参数
 */
object PageFlutterManager {
    const val ROUTE = "route"
    const val ARGS = "args"

    /**
     * @param isRoot 为true时作为新任务的根页面打开
     */
    fun launch(context: Context, route: String, args: HashMap<String, Any?>?, isRoot: Boolean) {
        // Without a launch intent for the package nothing starts.
        val component = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
        val intent = Intent().setComponent(component)
            .putExtra(ROUTE, route)
            .putExtra(ARGS, args ?: HashMap<String, Any?>())
        // isRoot replaces the whole task; otherwise a non-activity context still needs NEW_TASK to
        // start an activity.
        if (isRoot) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        } else if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

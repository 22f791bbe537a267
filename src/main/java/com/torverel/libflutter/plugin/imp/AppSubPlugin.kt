/*
 * Serves the app group of Dart calls: sharing files, opening links, checking whether a link or
 * file resolves, switching language and opening the store page. openUrl, shareFiles and toAppStore
 * take the current activity from param.activityBinding, skip starting anything when none is
 * attached, and still reply success. canOpenUrl answers false in that case. Replies go through
 * successMap, with a result or isExisted flag where the caller needs an answer.
 */
package com.torverel.libflutter.plugin.imp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torverel.libbase.utils.AppLanguageUtil
import com.torverel.libflutter.plugin.SubPlugin
import com.torverel.libflutter.plugin.SubPluginParam
import com.torverel.sgutil.AppFileUtil
import java.io.File

/**
 * Handles "app" group calls; unknown methods are answered notImplemented.
 */
class AppSubPlugin : SubPlugin() {

    override fun getGroup(): String {
        return "app"
    }

    override fun handle(param: SubPluginParam) {
        when (param.method) {
            "shareFiles" -> {
                shareFiles(param)
            }
            "openUrl" -> {
                openUrl(param)
            }
            "fileIsExist" -> {
                fileIsExist(param)
            }
            "updateLang" -> {
                updateLang(param)
            }
            "toAppStore" -> {
                toAppStore(param)
            }
            "canOpenUrl" -> {
                canOpenUrl(param)
            }
            else -> {
                param.result.notImplemented()
            }
        }
    }

    /**
     * A missing or empty lang leaves the language unchanged. The activity, possibly null, is
     * passed as the Context.
     */
    private fun updateLang(param: SubPluginParam) {
        var lang: String = ""

        if (param.arguments != null) {
            lang = (param.arguments as Map<*, *>)["lang"]?.toString() ?: ""
        }
        if (lang.length > 0) {
            AppLanguageUtil.changeLanguage(param.activityBinding?.activity as Context?, lang)
        }
        param.result.success(successMap())
    }

    /**
     * First targets the Play Store app with a market link. If starting it throws, for example
     * because that app is missing, it opens the web store page for the same package instead.
     * Success is sent either way, so the caller does not learn which page opened.
     */
    private fun toAppStore(param: SubPluginParam) {
        val appPackage = param.flutterBinding.applicationContext.packageName
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${appPackage}"))
            intent.setPackage("com.android.vending")
            param.activityBinding?.activity?.startActivity(intent)
        } catch (exception: Exception) {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=${appPackage}")
            param.activityBinding?.activity?.let {
                it.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
        param.result.success(successMap())
    }

    private fun shareFiles(param: SubPluginParam) {
        val files = mutableListOf<String>()
        if (param.arguments != null && param.arguments is Map<*, *>) {
            files.addAll((param.arguments as Map<*, *>)["files"] as List<String>)
        }
        // With no files there is nothing to share, and the call is answered as success.
        if (files.isEmpty()) {
            param.result.success(successMap())
            return
        }
        param.activityBinding?.activity?.let {
            AppFileUtil.shareFile(it, files)
        }
        param.result.success(successMap())
    }

    /**
     * Reports whether some activity could handle the url, optionally restricted to one package,
     * without starting it.
     */
    private fun canOpenUrl(param: SubPluginParam) {
        val context = param.activityBinding?.activity
        var url = ""
        var packageName = ""
        if (param.arguments != null) {
            url = (param.arguments as Map<*, *>)["url"]?.toString() ?: ""
            packageName = (param.arguments as Map<*, *>)["package"]?.toString() ?: ""
        }
        // Without an activity there is no PackageManager to ask, so a missing activity gives
        // false, as an empty url does.
        if (context == null || url.length == 0) {
            param.result.success(successMap(hashMapOf("result" to false)))
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        if (packageName.isNotEmpty()) {
            intent.setPackage(packageName)
        }
        // toShortString renders the resolved component as {package/class}. Resolving only to the
        // com.android.fallback Fallback activity counts as having no real handler, so result is
        // false.
        val component =
            intent.resolveActivity(context.packageManager)?.toShortString()
        if (component == null) {
            param.result.success(successMap(hashMapOf("result" to false)))
        } else {
            param.result.success(
                successMap(
                    hashMapOf<String, Boolean>("result" to !("{com.android.fallback/com.android.fallback.Fallback}" == component))
                )
            )
        }
    }

    private fun openUrl(param: SubPluginParam) {
        val context = param.activityBinding?.activity
        var url = ""
        var packageName = ""
        if (param.arguments != null) {
            url = (param.arguments as Map<*, *>)["url"]?.toString() ?: ""
            packageName = (param.arguments as Map<*, *>)["package"]?.toString() ?: ""
        }
        // Unlike canOpenUrl, an empty url or an absent activity is answered with plain success and
        // no flag.
        if (context == null || url.length == 0) {
            param.result.success(successMap())
            return
        }
        val intent: Intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
        if (packageName.isNotEmpty()) {
            intent.setPackage(packageName)
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A missing handler is only printed. The reply does not say whether anything opened.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
        param.result.success(successMap())
    }

    private fun fileIsExist(param: SubPluginParam) {
        var path: String = ""
        if (param.arguments != null) {
            path = (param.arguments as Map<*, *>)["path"]?.toString() ?: ""
        }
        // Any exception from the file check counts as not existing, so the reply always carries
        // isExisted.
        val isExisted = try {
            File(path).exists()
        } catch (e: Exception) {
            false
        }
        param.result.success(successMap(mutableMapOf("isExisted" to isExisted)))
    }
}

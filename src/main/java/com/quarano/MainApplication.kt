/*
 * Initializes the app at startup. The static application reference is set in every process, but
 * all further setup runs only in the main process. There it creates the Flutter engine group, then
 * initializes storage, page tracking, logging, config, Wi-Fi binding and language, and finally
 * calls the base class config and activity registration hooks. Bug reporting starts only when
 * HostApp reports offline, and AppLog receives the inverse of the online flag.
 */
package com.quarano

import android.app.ActivityManager
import android.content.Context
import android.os.Process

import com.quarano.plugin.AppBugReport
import com.torverel.config.AppConfig
import com.torverel.libbase.BaseApplication
import com.torverel.libbase.utils.AppLanguageUtil
import com.torverel.libbase.utils.PageManager
import com.torverel.sgutil.AppLog
import com.torverel.sgutil.AppSave
import com.torverel.sgutil.SysInfo
import com.torverel.sgutil.WifiNetworkSet

import io.flutter.embedding.engine.FlutterEngineGroup

class MainApplication : BaseApplication() {

    /**
     * Assigned only in the main process; reading it in any other process throws
     * UninitializedPropertyAccessException.
     */
    lateinit var flutterEngineGroup: FlutterEngineGroup

    companion object {
        lateinit var application: MainApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        application = this

        val isMainProcess = isMainProcess(this)

        if (!isMainProcess) {
            return //判断不等于默认进程名称
        }

        SysInfo.init()

        flutterEngineGroup = FlutterEngineGroup(this)

        AppSave.init(this)

        PageManager.init(application)

        if (!HostApp.isAppOnline) {
            AppBugReport.init(this)
        }

        AppLog.init(this, HostApp.isNotAppOnline)

        AppConfig.setAppOnline(HostApp.isAppOnline)
        WifiNetworkSet.initBindWifiProcess(this)

        AppLanguageUtil.initLanguage(this)

        BaseApplication.getApplication().initConfig()
        BaseApplication.getApplication().initRegisterActivity()
    }

    private fun isMainProcess(context: Context): Boolean {
        // 1）通过 ActivityManager 获取运行中的进程列表
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = am.runningAppProcesses
        val myPid = Process.myPid()

        // 2）找到当前进程id 对应的进程，比较其名称与包名是否一致
        for (info in runningAppProcesses) {
            // The default process name equals the package name, so any other name marks a
            // secondary process; a pid with no matching entry yields false.
            if (info.pid == myPid) {
                return context.packageName == info.processName
            }
        }
        return false
    }
}

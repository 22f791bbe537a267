/*
 * Sends app log messages to logcat and, once init has succeeded in the main process, to an xlog
 * file appender under the app's external files directory. Until init sets hasLoad, append,
 * appenderFlush and release only do their logcat part or return without writing. After init, a
 * process lifecycle observer flushes the appender each time the app goes to the background, and
 * release closes it.
 */
package com.torverel.sgutil

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog
import java.io.File

@Suppress("MemberVisibilityCanBePrivate")
object AppLog {
    /**
     * Set once xlog is opened; it gates every file write, flush and close, and stops a second init
     * from opening xlog again.
     */
    private var hasLoad = false
    private var mUseLogCat = false
    /**
     * mUseLogCat is updated on every call, even after an earlier call loaded xlog, so a later init
     * can still switch logcat output on or off.
     */
    fun init(context: Context?, useLogCat: Boolean) {
        mUseLogCat = useLogCat
        if (hasLoad) return
        context ?: return
        if (!isMainProcess(context)) return
        val externalFilesDir = context.getExternalFilesDir(null) ?: return
        hasLoad = true
        val log = File(externalFilesDir, "appXLog")
        // A plain file named appXLog would make mkdirs fail, so it is removed before the directory
        // is created.
        if (log.isFile) log.delete()
        if (!log.exists()) log.mkdirs()
        Xlog.open(
            true,
            0,
            0,
            context.externalCacheDir?.let { it.absolutePath + "/xlogCache" },
            log.absolutePath,
            "x",
            "0e7abcabcef8b55067bc08904a2a90d532113801bf32fd4f1d1915e358d10be3dad5b8c634ca6aea1b80362120d5794932fae2162beb8febb9c23f66197f1cbf"
        )
        val instance = Xlog()
        val logInstance = instance.getXlogInstance("x")
        //日志保存30天
        instance.setMaxAliveTime(logInstance, 30 * 24 * 60 * 60L);
        instance.setConsoleLogOpen(logInstance, false);
        // Registers this instance with the static Log facade, which save2File, appenderFlush and
        // release all go through.
        Log.setLogImp(instance)
        addObserverForFlush()
    }

    private fun addObserverForFlush() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {

            }

            // Flushing here writes buffered entries whenever the whole process moves to the
            // background.
            override fun onStop(owner: LifecycleOwner) {
                appenderFlush()
            }
        })
    }

    fun append(msg: String) {
        append(msg, true)
    }

    /**
     * Logcat output needs both print2logCat and mUseLogCat to be true; the file write depends only
     * on hasLoad.
     */
    fun append(msg: String, print2logCat: Boolean) {
        if (print2logCat) {
            if (mUseLogCat) android.util.Log.d("AppLog", msg)
        }
        if (!hasLoad) return
        save2File(msg)
    }

    private fun save2File(str: String) {
        Log.i("", str)
    }

    fun appenderFlush() {
        if (!hasLoad) return
        //全局级别的调用即可，不需要再细分单个log实例
        Log.appenderFlushSync(true)
    }

    fun release() {
        if (!hasLoad) return
        //全局级别的调用即可，不需要再细分单个log实例
        Log.appenderClose()
    }

    private fun isMainProcess(context: Context): Boolean {
        val am =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        for (proInfo in am.runningAppProcesses) {
            // Only the process whose name equals the package name counts as main, so xlog opens in
            // that one process; a pid that is not listed gives false.
            if (proInfo.pid == pid) return context.packageName == proInfo.processName
        }
        return false
    }
}

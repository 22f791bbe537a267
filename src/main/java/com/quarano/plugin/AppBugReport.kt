/*
 * Starts Bugly crash reporting with the application context and a report delay of 3 × 1000 = 3000
 * ms; a null context does nothing.
 */
package com.quarano.plugin

import android.content.Context

import com.tencent.bugly.crashreport.CrashReport

object AppBugReport {

    fun init(context: Context?) {
        if (context == null) return

        val strategy: CrashReport.UserStrategy = CrashReport.UserStrategy(context.applicationContext)
        strategy.setAppReportDelay(3 * 1000.toLong())
        CrashReport.initCrashReport(context.applicationContext, "YOUR_BUGLY_APP_ID", true, strategy)
    }

}

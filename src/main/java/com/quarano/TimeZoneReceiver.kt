/*
 * Forwards a system time-zone change broadcast to PageManager.transformTimeZoneChange and ignores
 * any other action delivered here.
 */
package com.quarano

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torverel.libbase.utils.PageManager

/**
 * 手机时区改变时通知Flutter
 */
class TimeZoneReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_TIMEZONE_CHANGED) {
            PageManager.transformTimeZoneChange()
        }
    }
}

/*
 * Formats the default time zone's raw offset, which leaves out daylight saving, as a short GMT
 * label such as GMT+8.
 */
package com.torverel.sgutil

import java.util.TimeZone
import kotlin.math.abs

class AppTimeZone {
    companion object {
        fun getTimeZoneString(): String {
            // 1. 获取时区偏移（毫秒）
            val offsetInMillis = TimeZone.getDefault().rawOffset

            // 2. 转换为小时和分钟
            // 使用整数除法得到小时，取余得到分钟
            val hours = offsetInMillis / (1000 * 60 * 60)
            // Taking abs first keeps minutes in the range 0 to 59 for negative offsets. For
            // example, -12600000 ms gives hours -3, because integer division truncates toward
            // zero, and minutes 30.
            val minutes = (abs(offsetInMillis) / (1000 * 60)) % 60

            // 3. 处理正负号
            val sign = if (hours >= 0) "+" else "-"

            // 4. 格式化拼接
            return when {
                minutes == 0 -> {
                    // 情况 A：无分钟 (如 GMT+8, GMT-5)
                    "GMT$sign${abs(hours)}"
                }
                // That -3:30 offset becomes GMT-3.5.
                minutes == 30 -> {
                    // 情况 B：半小时 (如 GMT+5.5)
                    "GMT$sign${abs(hours)}.5"
                }
                minutes == 15 -> {
                    // 情况 C：15分钟 (如 GMT+5.25)
                    "GMT$sign${abs(hours)}.25"
                }
                else -> {
                    // 情况 D：其他分钟，只保留整小时
                    "GMT$sign$hours"
                }
            }
        }
    }
}

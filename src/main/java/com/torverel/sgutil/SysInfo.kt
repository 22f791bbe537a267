/*
 * Holds the locale's decimal separator as a string. It stays "." until init runs.
 */
package com.torverel.sgutil

import java.text.DecimalFormatSymbols
import java.util.Locale

object SysInfo {
    // 运行时由 init() 根据系统区域获取
    var sysDecimalSeparator: String = "."

    fun init() {
        sysDecimalSeparator = "" + DecimalFormatSymbols(Locale.getDefault()).decimalSeparator
    }
}

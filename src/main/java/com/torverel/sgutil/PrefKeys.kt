/*
 * Defines the storage key names. Data keys join AppConfig directly to the name with no separator.
 */
package com.torverel.sgutil

object PrefKeys {
    // 【统一规则】：AppConfig + 本地变量名
    const val APP_CONFIG = "AppConfig"
    const val DEVICE_ID = APP_CONFIG + "app_naive_deviceId"
    const val LANGUAGE  = APP_CONFIG + "app_language"

    // 迁移标志位
    const val IS_MIGRATED = "is_migrated"
}

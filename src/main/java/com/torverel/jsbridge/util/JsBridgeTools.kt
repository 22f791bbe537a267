/*
 * Stores page key/value pairs in AppSave under keys prefixed with JsBridge and answers with
 * strings the bridge can return.
 */
package com.torverel.jsbridge.util

import com.torverel.sgutil.AppSave
import org.json.JSONObject

/**
 * 网页的键值存储，经AppSave保存
 */
object JsBridgeTools {
    private const val KEY_PREFIX = "JsBridge"

    /**
     * @param param {"key": "...", "value": "..."}
     */
    fun saveWebKeyValue(param: String?): String {
        return try {
            // Null or invalid JSON or a missing key answers false; a missing value is saved as an
            // empty string.
            val obj = JSONObject(param ?: "")
            AppSave.put(KEY_PREFIX + obj.getString("key"), obj.optString("value"))
            "true"
        } catch (e: Exception) {
            "false"
        }
    }

    fun getWebKeyValue(param: String?): String {
        return AppSave.getStringBlocking(KEY_PREFIX + (param ?: ""))
    }
}

/*
 * Keeps app-wide string settings in one Preferences DataStore file and copies legacy MMKV values
 * into it once. init must run first, because the other methods read the context it sets, and it
 * blocks until the migration finishes. Writes return at once, while reads take the current
 * snapshot of the data.
 */
package com.torverel.sgutil

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * 全局保存工具类
 */
object AppSave {
    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context
        // App 启动时迁移旧版的 MMKV 数据
        migrateFromMMKV(context)
    }

    /**
     * The delegate returns the same DataStore on every access, so all methods share one file.
     */
    val Context.dataStore: DataStore<Preferences> by
    preferencesDataStore(name = "iec_prefs")

    // 直接使用 Dispatchers.IO
    private val scope = CoroutineScope(Dispatchers.IO)

    // 【通用保存方法】：全局单文件，键按原样写入
    fun put(key: String, value: String) {
        // The caller does not wait, so a read made straight after this may still see the old
        // value.
        scope.launch(Dispatchers.IO) {
            appContext.dataStore.edit { prefs ->
                prefs[stringPreferencesKey(key)] = value
            }
        }
    }

    // 【通用提取方法】：纯挂起函数，由上层的协程去决定在哪个线程调用
    suspend fun getString(key: String, default: String = ""): String {
        // first() takes one current snapshot and then stops collecting.
        val prefs = appContext.dataStore.data.first()
        return prefs[stringPreferencesKey(key)] ?: default
    }

    @JvmStatic
    fun getStringBlocking(key: String): String {
        // Blocks the calling thread until the disk read completes, and an absent key gives an
        // empty string.
        return runBlocking { getString(key) }
    }

    /**
     * 静默迁移旧版 MMKV 的数据
     */
    fun migrateFromMMKV(context: Context) {
        // 在 IO 线程上执行迁移，并阻塞调用线程直到完成
        runBlocking(Dispatchers.IO) {
            context.dataStore.edit { prefs ->
                val isMigrated = prefs[booleanPreferencesKey(PrefKeys.IS_MIGRATED)] ?: false
                // Returning here commits nothing and leaves MMKV untouched, so the copy runs at
                // most once.
                if (isMigrated) return@edit // 如果搬过家了，直接跳过

                MMKV.initialize(context)
                val mmkv: MMKV = MMKV.defaultMMKV()

                // 逐一检查并把需要保留的键值对搬进来
                migrateItem(PrefKeys.DEVICE_ID, mmkv, prefs)
                migrateItem(PrefKeys.LANGUAGE, mmkv, prefs)

                // 打上“已搬家”的标记
                prefs[booleanPreferencesKey(PrefKeys.IS_MIGRATED)] = true

                // 彻底清空旧文件的所有残留，不留死角
                mmkv.clearAll()
            }
        }
    }

    /**
     * 搬运单个数据的辅助方法
     */
    fun migrateItem(key: String, mmkv: MMKV, prefs: MutablePreferences) {
        if (mmkv.containsKey(key)) {
            // A key that exists but decodes to null is stored as an empty string.
            val value = mmkv.decodeString(key, "") ?: ""
            prefs[stringPreferencesKey(key)] = value
        }
    }
}

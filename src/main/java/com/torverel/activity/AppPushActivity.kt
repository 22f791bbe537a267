/*
 * Acts as a pass-through screen for push notifications: it reads the notification data from its
 * launching intent, hands it to PageManager.openPush, and finishes itself on every path through
 * onCreate. A JSON string in the extraMap extra is checked first and flattened into a map;
 * otherwise an intent that carries pushKey is passed on as it is.
 */
package com.torverel.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torverel.libbase.utils.PageManager
import com.torverel.sgutil.AppLog
import org.json.JSONObject

/**
 * 推送中转页面：解析通知中携带的数据后打开对应页面，然后关闭自身
 */
class AppPushActivity : AppCompatActivity() {

    companion object{
        fun launch(context : Context){
            val intent = Intent(context , AppPushActivity::class.java)
            // NEW_TASK lets a non-activity context, such as an application context, start this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.extras == null) {
            finish()
            return
        }
        // 阿里云推送
        if (intent.getStringExtra("extraMap") != null) {
            val pushMap = HashMap<String, Any?>()
            // A malformed extraMap is only printed, so the map keeps whatever keys were read
            // before the error, possibly none, and the pushKey check below decides.
            try {
                val jsonObject = JSONObject(intent.getStringExtra("extraMap")!!)
                val it: Iterator<String> = jsonObject.keys()
                while (it.hasNext()) {
                    val key: String = it.next()
                    val value = jsonObject.getString(key)
                    pushMap[key] = value
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (pushMap["pushKey"] != null) {
                AppLog.append("AppPushActivity 阿里云推送通道" , true)
                PageManager.openPush(this , pushMap)
                finish()
                return
            }
        }
        // fcm 消息处理
        if (intent.hasExtra("pushKey")){
            // The extra only changes the log line; both branches open the same page.
            if (intent.hasExtra("is_fcm_msg_receive")){
                AppLog.append("AppPushActivity FCM前台通知")
            }else{
                AppLog.append("AppPushActivity FCM后台或杀掉进程收到通知")
            }
            PageManager.openPush(this, intent)
            finish()
            return
        }
        // 以上都不满足就直接退出当前页面
        finish()
    }
}

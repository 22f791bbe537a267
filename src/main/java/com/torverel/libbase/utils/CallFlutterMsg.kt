/*
 * Immutable holder; @JvmOverloads lets Java callers omit the callback, leaving it null.
 */
package com.torverel.libbase.utils

/**
 * EventBus消息：调用Flutter的方法，callBack收到Flutter的返回值
 */
class CallFlutterMsg @JvmOverloads constructor(
    val key: String,
    val method: String,
    val arguments: Any?,
    val callBack: CallBack? = null
) {
    interface CallBack {
        fun onResult(result: Any?)
    }
}

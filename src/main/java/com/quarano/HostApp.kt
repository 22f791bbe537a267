/*
 * Exposes a fixed app-online flag and its negation to callers.
 */
package com.quarano

object HostApp {
    val isNotAppOnline: Boolean
        get() {
            return !isAppOnline
        }

    val isAppOnline: Boolean
        get() {
            return true
        }
}

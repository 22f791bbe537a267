/*
 * Receives activity results and answers each one with a Boolean.
 */
package com.torverel.jsbridge

import android.content.Intent

interface ActivityResultListener {
    fun onActivityResult(requestCode : Int , resultCode : Int , data: Intent?) : Boolean
}

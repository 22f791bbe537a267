/*
 * Shares local files: each path becomes a content Uri from the FileProvider whose authority is the
 * package name plus .provider, and a chooser opens with read access granted.
 */
package com.torverel.sgutil

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object AppFileUtil {

    /**
     * 通过FileProvider分享文件：单个文件ACTION_SEND，多个ACTION_SEND_MULTIPLE
     */
    fun shareFile(activity: Activity, files: List<String>) {
        val uris = ArrayList<Uri>(files.map {
            FileProvider.getUriForFile(activity, activity.packageName + ".provider", File(it))
        })
        // An empty list takes the multiple branch with no streams.
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        intent.type = "*/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}

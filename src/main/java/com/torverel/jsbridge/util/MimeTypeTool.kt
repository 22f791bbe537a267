/*
 * Looks up a MIME type in MimeTypeMap by the path's last extension, lowercased, so page.HTML gives
 * text/html.
 */
package com.torverel.jsbridge.util

import android.webkit.MimeTypeMap
import java.util.Locale

object MimeTypeTool {

    /**
     * 按文件扩展名取MIME类型，未知时为application/octet-stream
     */
    fun getMimeTypeStr(path: String): String {
        val extension = path.substringAfterLast('.', "").lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
    }
}

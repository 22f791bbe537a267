/*
 * Builds an OkHttp request body that streams a file and reports cumulative upload progress to an
 * optional ProcessCallBack. writeTo passes the file length from contentLength as the total with
 * each progress call. The callback must be set before writeTo runs if it is to receive progress.
 */
package com.quarano.sghttp

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.Source
import okio.source

class ProgressRequestBody(
    private val mFile: File,
    private val mMediaType: MediaType
) : RequestBody() {

    private var processCallBack: ProcessCallBack? = null

    fun setCallBack(processCallBack: ProcessCallBack?) {
        this.processCallBack = processCallBack
    }

    override fun contentType(): MediaType? {
        return mMediaType
    }

    override fun contentLength(): Long {
        return mFile.length()
    }

    /**
     * Read or write errors are printed when logging is on and passed on, so an interrupted upload
     * fails the call.
     */
    override fun writeTo(sink: BufferedSink) {
        var source: Source? = null

        try {
            val total = contentLength()
            source = mFile.source()

            var read: Long

            // sum of uploaded
            var uploaded: Long = 0
            val buffer = Buffer()

            // This loops until read returns -1, writing each chunk before counting it. For
            // example, reads of 8192, 8192 and 3616 bytes from a 20000-byte file report 8192,
            // 16384 and 20000 against a total of 20000.
            while ((source.read(buffer, 8192L).also { read = it }) != -1L) {
                sink.write(buffer, read)
                uploaded += read
                processCallBack?.onProcess(uploaded, total)
            }

        } catch (e: Exception) {
            if (SgHttp.showLog) e.printStackTrace()
            throw e
        } finally {
            // source stays null if opening the file threw, so it is closed only when it was
            // opened.
            source?.close()
        }
    }

    /**
     * OkHttp does not retry or re-send a one-shot body, so writeTo runs at most once per call.
     */
    override fun isOneShot(): Boolean {
        return true
    }
}

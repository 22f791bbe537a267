/*
 * Reports progress as bytes so far against total bytes.
 */
package com.quarano.sghttp

interface ProcessCallBack {
    fun onProcess(read: Long, total: Long)
}

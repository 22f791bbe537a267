/*
 * Receives the final SgHttpResult of a request and byte-count progress updates.
 */
package com.quarano.sghttp

interface HttpCallBack {

    fun onFinish(result: SgHttpResult)

    /**
     * 进度回调
     */
    fun onProcess(read: Long, total: Long)
}

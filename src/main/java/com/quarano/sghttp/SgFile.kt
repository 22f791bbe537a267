package com.quarano.sghttp

import java.io.File

/**
 * 封装文件参数
 * @param file 上传的文件
 * @param fileName 文件的名称
 * @param mediaType 文件的媒体类型 "image/jpeg" "image/png" "image/gif"
 */
class SgFile(
    val file: File,
    val fileName: String,
    val mediaType: String? = null
) {

}
